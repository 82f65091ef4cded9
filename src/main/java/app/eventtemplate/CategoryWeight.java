/*
 * Pairs a CategoryType with a numeric weight, either given directly or parsed from comma-separated
 * text, and renders the pair back as "CATEGORY, weight" text.
 */
package app.eventtemplate;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.types.CategoryType;

public class CategoryWeight {
    public CategoryType category;
    public double weight;

    public CategoryWeight(CategoryType category,
                          double weight) {
        this.category = category;
        this.weight = weight;
    }

    // Parses "CATEGORY" or "CATEGORY,weight"; the weight defaults to 1.
    public static CategoryWeight parse(String categoryWithWeight) {
        // Only an exact two-part split reads a weight. A trailing comma splits to one part and
        // keeps 1. Three or more parts also keep 1 and use only the first part as the category.
        String[] strings = categoryWithWeight.split(",");
        double weight = 1;
        if (strings.length == 2) {
            // A weight that is not a number makes Double.valueOf throw NumberFormatException.
            weight = Double.valueOf(strings[1]);
        }
        // valueOf needs the exact constant name, so a wrong case or an unknown name throws
        // IllegalArgumentException.
        CategoryType category = CategoryType.valueOf(strings[0]);
        return new CategoryWeight(category, weight);
    }

    public CategoryType getCategory() {
        return category;
    }

    public double getWeight() {
        return weight;
    }

    public String describe() {
        // String.valueOf on a double always prints a decimal point, so a weight of 1 shows as
        // "1.0".
        return category.toString() + ", " + String.valueOf(weight);
    }
}
