/*
 * Holds the single process-wide push handler and drives the providers in PfPushProviders.
 * setupProviders installs the handler first and then calls setup on each provider, so tokens
 * fetched during setup reach that handler. Until a handler is installed, NO_OP drops tokens and
 * reports every message as unhandled.
 */
package com.pf.common.push;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import push.PushProvider;

public final class PushRegistry {
    /**
     * Public and mutable, so code can also swap the handler directly; providers read it through
     * getHandler at the moment of use.
     */
    public static PushHandler handler = PushHandler.NO_OP;

    public static void enableAll(boolean enable) {
        for (PfPushProviders value : PfPushProviders.values()) {
            value.enable(enable);
        }
    }

    public static void setupProviders(@NonNull Context context, @Nullable PushHandler handler) {
        // A null handler keeps the one already installed, while providers are still set up.
        if (handler != null) {
            PushRegistry.handler = handler;
        }
        for (PfPushProviders provider : PfPushProviders.values()) {
            provider.setup(context);
        }
    }

    public static PushHandler getHandler() {
        return handler;
    }

    public interface PushHandler {
        public static final PushHandler NO_OP = new NoOpPushHandler();

        void registerToken(@NonNull PushProvider provider, TokenSupplier tokenSupplier);

        boolean handleMessage(@NonNull PushProvider provider, Context context, PushPayload message);

        static class NoOpPushHandler implements PushHandler {
            @Override
            public void registerToken(@NonNull PushProvider provider, TokenSupplier tokenSupplier) {

            }

            @Override
            public boolean handleMessage(@NonNull PushProvider provider, Context context, PushPayload message) {
                return false;
            }
        }

        public static class CompositePushHandler implements PushRegistry.PushHandler {
            public final Iterable<PushHandler> handlers;

            public CompositePushHandler(Iterable<PushHandler> handlers) {
                this.handlers = handlers;
            }

            @Override
            public void registerToken(@NonNull PushProvider provider, TokenSupplier tokenSupplier) {
               for (PushHandler handler : handlers) {
                    handler.registerToken(provider, tokenSupplier);
                }
            }

            @Override
            public boolean handleMessage(@NonNull PushProvider provider, Context context, PushPayload message) {
                boolean result = false;
                for (PushHandler handler : handlers) {
                    // Stops at the first handler that returns true and reports true; if none does,
                    // or the list is empty, the result is false, and later handlers never see a
                    // message an earlier one claimed.
                    if (result = handler.handleMessage(provider, context, message)) {
                        break;
                    }

                }
                return result;
            }
        }
    }

    public interface TokenSupplier {
        @Nullable
        String get();

        /**
         * Has no members of its own, so an anonymous subclass only has to supply get, as the
         * Firebase code does.
         */
        static abstract class TokenSupplierBase implements TokenSupplier {
        }
    }

    public interface PushPayload {
        String getTitle();

        String getBody();

        String getTicker();

        String getNid();

        String getIid();

        String getIcon();

        Map<String, String> getData();

        Object getRawData();

        boolean isSilent();

        @Nullable
        Uri getUri();
    }
}
