/*
 * Tracks which discover tabs have already been marked, in a preference string set stored under
 * "discover_tab_new". Only names in templateTabs can ever count as new: isTabNew("TEMPLATE") is
 * true until markTabNew("TEMPLATE") stores it, then false. Any other name is always false.
 */
package com.torletro.beautycircle.utility

import app.resources.AppPreferences

class DiscoverTabUtils {
    companion object {
        private val templateTabs = listOf("TEMPLATE")

        private fun getGroupSet(groupKey: String): Set<String> {
            // A missing set reads as empty.
            return AppPreferences.getInstance().getStringSet(groupKey, null) ?: emptySet()
        }

        private fun addToGroup(groupKey: String, elem: String) {
            if (!getGroupSet(groupKey).contains(elem)) {
                // Writes a fresh copy rather than changing the set that was read.
                val tabSet = getGroupSet(groupKey).toMutableSet()
                tabSet.add(elem)
                AppPreferences.getInstance().setStringSet(groupKey, tabSet)
            }
        }

        fun containsInGroup(groupKey: String, elem: String?): Boolean {
            return getGroupSet(groupKey).contains(elem)
        }

        fun markTabNew(tabItem: String) {
            if (isTabNew(tabItem)) {
                addToGroup("discover_tab_new", tabItem)
            }
        }

        fun isTabNew(tabItem: String): Boolean {
            return templateTabs.contains(tabItem) && !containsInGroup("discover_tab_new", tabItem)
        }
    }
}
