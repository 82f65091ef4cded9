/*
 * Turns incoming heart messages and the user's own taps into flying-heart particles in a
 * ParticleView found in the activity, throttled by how many particles are alive and how much
 * memory the device has. The subclass picked supplies the messenger, and constructing it registers
 * a filtered or unfiltered heart listener. Either listener goes to emitParticle, which counts
 * hearts in the static tickCount and adds a delayed particle once getEmitRate allows.
 * particleCount is static and shared by all controllers and by BitmapParticle, which lowers it
 * when its animation ends; totalMemoryMb is read once when the class loads.
 */
package app.privetor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.pf.common.io.IO;
import com.pf.common.utility.Log;
import com.pf.common.view.particle.ParticleView;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.daltarex.DaltaRexConfig;
import app.daltarex.ViewIds;

import chat.message.HeartMessage;

import messaging.Messenger;


import app.util.RandomSource;

import ycl.daltarex.pages.live.MessageDispatcher;
import ycl.daltarex.pages.live.flyingheart.CloudFlyingLikeParticle;
import ycl.daltarex.pages.live.message.LivePollingMessenger;
import ycl.daltarex.pages.live.message.ReplayMessenger;

abstract public class PriveTorController {

    static public int particleCount = 0;
    static public int tickCount = 0;
    static public String text;

    public static final double totalMemoryMb = readTotalMemoryMb();

    // Total device memory in MB from /proc/meminfo, 1800 when it cannot be read
    public static double readTotalMemoryMb() {
        double memoryMb = 1800;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String MemTotal = reader.readLine();

            // Only the first line of the file is read, and the pattern must match that whole line;
            // for "MemTotal:   3809040 kB" the result is 3809040 / 1024 ≈ 3719.8 MB, while a line
            // of any other shape keeps the 1800 default.
            Pattern p = Pattern.compile("^MemTotal:\\s+(\\d+)\\s+kB$");
            Matcher m = p.matcher(MemTotal);
            if (m.find() && m.groupCount() >= 1) {
                String groupStr  = m.group(1);
                int memoryKb    = Integer.parseInt(groupStr);
                memoryMb        = memoryKb / 1024.0;
            }
        } catch (IOException e) {
            Log.verboseThrowable("PriveTorUnit", "", e);
        } finally {
            IO.closeQuietly(reader);
        }
        return memoryMb;
    }

    abstract public Messenger getMessenger();

    public boolean tryEmit() {
        return false;
    }

    public final boolean isReplayMessenger(Messenger messenger) {
        return null != messenger && messenger instanceof ReplayMessenger;
    }

    public final ParticleView particleView;

    // Emits for replayed hearts and for hearts sent by other users
    public final Messenger.Listener<HeartMessage> filteredListener = new Messenger.Listener<HeartMessage>() {
        @Override
        public void onMessage(Messenger m, HeartMessage message) {
            Log.verbose("PriveTorUnit", "particles: " + particleCount + " receiveFilterCount: " + getTickCount() + " ratio: " + getEmitRate(particleCount));

            if (checkReplayMessenger(m)) {
                tryEmitParticle();
            } else {
                String userId = message.getUserId();
                // Emits when either id is null; the early return happens only when both ids are
                // present and equal.
                if (null != userId && null != DaltaRexConfig.requireHost().getUserId()
                        && userId.equals(String.valueOf(DaltaRexConfig.requireHost().getUserId())))
                    return;

                tryEmitParticle();
            }
        }
    };

    /**
     * Emits for every heart whatever its sender; the replay controller registers this one.
     */
    public final Messenger.Listener<HeartMessage> unfilteredListener = new Messenger.Listener<HeartMessage>() {
        @Override
        public void onMessage(Messenger m, HeartMessage message) {
            tryEmitParticle();
        }
    };

    public PriveTorController(Activity a) {
        this.particleView = (ParticleView) a.findViewById(ViewIds.unit_flying_heart);
    }

    public void setVisible(boolean visible) {
        particleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Calls getMessenger, so a subclass must assign its messenger field before calling this from
     * its constructor.
     */
    public final void registerListener(boolean isFiltered) {
        final Messenger m = getMessenger();
        // A controller without a messenger, such as NullPriveTorController, registers nothing.
        if (null == m) return;
        Messenger.Listener<HeartMessage> listener = isFiltered ? filteredListener : unfilteredListener;
        m.register(HeartMessage.class, listener);
    }

    // Received hearts needed per emitted particle; grows with the particle count, shrinks with device memory
    static public double getEmitRate(int particleCount) {
        // Example at 1800 MB: 0 particles gives 0.05, so every heart emits; 40 particles gives
        // e^3·0.05 ≈ 1.0, so every second heart emits; 60 gives about 4.5, so every fifth.
        // Doubling memory to 3600 MB halves the rate.
        return Math.exp(particleCount * 0.075) * 0.05 * 1800.0 / getTotalMemoryMb();
    }

    private static double getTotalMemoryMb() {
        return totalMemoryMb;
    }

    private static int getTickCount() {
        return tickCount;
    }

    private boolean checkReplayMessenger(Messenger m) {
        return isReplayMessenger(m);
    }

    private void tryEmitParticle() {
        emitParticle();
    }

    public static final class NullPriveTorController extends PriveTorController {
        public NullPriveTorController(Activity activity) {
            super(activity);
        }

        public final Messenger getMessenger() {
            return null;
        }
    }

    public final static class MessagePriveTorController extends PriveTorController {
        public final String userId;
        public final LivePollingMessenger messenger;

        public MessagePriveTorController(Activity a) {
            super(a);
            this.userId = String.valueOf(DaltaRexConfig.requireHost().getUserId());
            messenger = (LivePollingMessenger) MessageDispatcher.getInstance().getMessenger();
            // Resets the shared static count whenever a live controller is built.
            particleCount = 0;
            // Filtered, so hearts carrying this host's own id add no second particle for a tap
            // that tryEmit has already shown.
            registerListener(true);
        }

        public final Messenger getMessenger() {
            return messenger;
        }

        /*
         * Called on user input event
         */
        public boolean tryEmit() {
            if (null == messenger) return false;

            double totalMemoryMb = getTotalMemoryMb();

            // Above 1800 MB there is no cap; otherwise a particle is added only while at most 40
            // are counted as alive, so the count can reach 41.
            if (totalMemoryMb > 1800 || particleCount <= 40) {
                particleView.addParticle(new CloudFlyingLikeParticle());
                particleCount++;

                final HeartMessage message = new HeartMessage(this.userId);
                messenger.dispatch(message);
                messenger.queueOrSend(message);
                return true;
            }
            return false;
        }
    }

    public final static class ReplayPriveTorController extends PriveTorController {
        public final ReplayMessenger messenger;
        public final String userId;

        public ReplayPriveTorController(Activity a, ReplayMessenger messenger) {
            super(a);
            this.messenger = messenger;
            // Registered before userId is assigned, which works because the unfiltered listener
            // never reads it.
            registerListener(false);
            this.userId = String.valueOf(DaltaRexConfig.requireHost().getUserId());
        }

        public final Messenger getMessenger() {
            return messenger;
        }

        public boolean emitLike(int emitRate) {
            if (null == messenger) return false;

            double totalMemoryMb = getTotalMemoryMb();

            if (totalMemoryMb > 1800 || particleCount <= 40) {
                particleView.addParticle(new CloudFlyingLikeParticle());
                particleCount++;

                HeartMessage message = new HeartMessage(userId);
                // emitRate is passed through to postMessage as given; it is not the value from
                // getEmitRate.
                messenger.postMessage(message, emitRate);
                return true;
            }
            return false;
        }
    }

    public final void emitParticle() {
        // tickCount counts hearts since the last emit and is reset only when a particle is
        // emitted.
        tickCount++;
        double emitRate = getEmitRate(particleCount);
        // With a rate of 4.5, hearts one to four return here and the fifth emits and resets the
        // count.
        if (tickCount < emitRate)
            return;
        tickCount = 0;
        random.setSeed(System.currentTimeMillis());
        // A delay of 0 to 3999 ms spreads out particles from hearts that arrive together.
        long delayMs = random.nextInt(4000);
        particleView.addParticleDelayed(new CloudFlyingLikeParticle(), delayMs);
        // Counted at once even though the particle appears after the delay, so the rate rises
        // right away.
        particleCount++;
    }

    public final SimpleTarget<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
            // Called with the loaded bitmap; the particle is added at once with no rate check.
            particleView.addParticle(BitmapParticle.create(bitmap));
        }
    };
    public final SecureRandom random = RandomSource.create();
}
