package com.pf.makeupcam.camera;
import android.graphics.PointF;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.BaseVenusLive;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.core.VenusLiveHolder;
import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.youcammakeup.jniproxy.VN_EyebrowMode;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Range;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import io.reactivex.Scheduler;
import scheduling.IoScheduler;
import threading.PfThreadFactory;
import app.threading.PfThreadPoolExecutor;
import app.util.CollectionUtils;

public final class ApplyEffectCtrl {
    /**
     * Both ends of the range are inclusive, so 0 and 1 are valid values.
     */
    public static final Range<Float> intensityRange = Range.closed(0.0F, 1.0F);
    /**
     * Both ends of the range are inclusive, allowing negative values down to -1.
     */
    public static final Range<Float> intensityRange2 = Range.closed(-1.0F, 1.0F);
    public static final Set<BeautyMode> reshapeModes = ImmutableSet.of(
            BeautyMode.TEETH_WHITENER,
            BeautyMode.FACE_RESHAPE,
            BeautyMode.FACE_RESHAPE_LEFT,
            BeautyMode.FACE_RESHAPE_RIGHT,
            BeautyMode.CHIN_RESHAPE,
            BeautyMode.CHIN_RESHAPE_LEFT,
            BeautyMode.CHIN_RESHAPE_RIGHT,
            BeautyMode.CHIN_LENGTH,
            BeautyMode.FACE_WIDTH,
            BeautyMode.FACE_CHEEKBONE,
            BeautyMode.FACE_JAW,
            BeautyMode.NOSE_SIZE,
            BeautyMode.NOSE_LENGTH,
            BeautyMode.NOSE_BRIDGE,
            BeautyMode.NOSE_TIP,
            BeautyMode.NOSE_WING,
            BeautyMode.NOSE_WIDTH,
            BeautyMode.EYE_SIZE,
            BeautyMode.EYE_SIZE_LEFT,
            BeautyMode.EYE_SIZE_RIGHT,
            BeautyMode.EYE_WIDTH,
            BeautyMode.EYE_HEIGHT,
            BeautyMode.EYE_DISTANCE,
            BeautyMode.EYE_SLANT,
            BeautyMode.LIP_SIZE,
            BeautyMode.LIP_WIDTH,
            BeautyMode.LIP_HEIGHT,
            BeautyMode.LIP_HEIGHT_UPPER,
            BeautyMode.LIP_HEIGHT_LOWER,
            BeautyMode.LIP_PEAK
    );
    public static final Set<BeautyMode> lipAndFaceArtModes = ImmutableSet.of(
            BeautyMode.LIP_STICK, BeautyMode.FACE_ART
    );
    public static final Set<BeautyMode> accessoryModes = ImmutableSet.of(
            BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE, BeautyMode.HAT
    );
    /**
     * This is the union of the listed modes, reshapeModes, accessoryModes and EARRINGS. LIP_STICK
     * and FACE_ART also belong to lipAndFaceArtModes.
     */
    public static final Set<BeautyMode> effectModes = ImmutableSet.<BeautyMode>builder()
            .add(
                    BeautyMode.EYE_SHADOW,
                    BeautyMode.EYE_LINES,
                    BeautyMode.EYE_LASHES,
                    BeautyMode.LIP_STICK,
                    BeautyMode.BLUSH,
                    BeautyMode.EYE_CONTACT,
                    BeautyMode.SKIN_TONER,
                    BeautyMode.FACE_ART,
                    BeautyMode.FACE_ART_LAYER_2,
                    BeautyMode.HAIR_DYE,
                    BeautyMode.FACE_CONTOUR,
                    BeautyMode.EYE_BROW,
                    BeautyMode.LIP_ART,
                    BeautyMode.BACKGROUND
            ).addAll(reshapeModes).addAll(accessoryModes).add(BeautyMode.EARRINGS).build();
    /**
     * This accepts an effect only when its beauty mode is in effectModes. A null mode is never
     * contained in the set, so it is rejected.
     */
    public static final Predicate<YMKPrimitiveData.Effect> effectFilter = Predicates.compose(
            Predicates.in(effectModes),
            new Function<YMKPrimitiveData.Effect, BeautyMode>() {
                @Override
                public BeautyMode apply(YMKPrimitiveData.Effect effect) {
                    return effect.getBeautyMode();
                }
            });
    public static final List<BeautyMode> orderedModes =
            ImmutableList.of(
                    BeautyMode.EYE_WEAR,
                    BeautyMode.HAIR_BAND,
                    BeautyMode.HAT,
                    BeautyMode.NECKLACE,
                    BeautyMode.EARRINGS,
                    BeautyMode.UNDEFINED
            );
    /**
     * The monitor is static and shared by every instance, while lock below belongs to each
     * instance.
     */
    public static final Object monitor = new Object();
    public static final TimeUnit timeUnit = TimeUnit.SECONDS;
    public final LiveLookRenderer owner;
    public final int count;
    public final BaseVenusLive engine = VenusLiveHolder.getInstance();
    /**
     * This is the engine's own lock, so code holding it is serialized with other users of that
     * engine.
     */
    public final ReentrantLock engineLock = engine.getLock();
    public final CLMakeupLiveFilter liveFilter;
    public final Executor executor;
    public final Buffers buffers = new Buffers();
    public final Scheduler scheduler;
    public final Object lock = new Object();
    public PointF[] points;
    public VN_EyebrowMode eyebrowMode;
    public String currentPattern;

    public ApplyEffectCtrl(LiveLookRenderer owner, int count, FragmentManager fm) {
        this.owner = owner;
        this.count = count;
        this.liveFilter = owner.getFilter();
        this.executor = createSingleThreadExecutor(fm);
        // one preparing thread per spare processor core, at least one
        final int cpuCore = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
        ExecutorService service = new PfThreadPoolExecutor(
                cpuCore,
                cpuCore,
                0L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                PfThreadFactory.createPooled("Look_Effect_Prepare_Thread_Pool"),
                new ThreadPoolExecutor.DiscardPolicy(),
                fm
        );
        this.scheduler = IoScheduler.fromExecutor(service);
    }

    public static Executor createSingleThreadExecutor(FragmentManager fm) {
        ThreadPoolExecutor executor = new PfThreadPoolExecutor(
                1,
                1,
                10L,
                timeUnit,
                new LinkedBlockingQueue<Runnable>(),
                PfThreadFactory.createSingle("ApplyEffectCtrl"),
                new ThreadPoolExecutor.DiscardPolicy(),
                fm
        );
        // The single worker exits after 10 idle seconds and a new one starts on the next task.
        // Tasks still run one at a time in queue order.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    // Orders the effects and drops accessory effects whose first mask lacks the files they need.
    public static List<YMKPrimitiveData.Effect> filterValidEffects(Iterable<YMKPrimitiveData.Effect> raw) {
        List<YMKPrimitiveData.Effect> sorted = sortByModeOrder(orderedModes, raw);
        List<YMKPrimitiveData.Effect> filterResult = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : sorted) {
            if (accessoryModes.contains(effect.getBeautyMode())) {
                List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternId());
                // Accessories are kept only if the pattern has at least one mask and the first
                // mask has a model path. Later masks are not checked, so an empty first path drops
                // the effect even when another mask has one.
                if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getModelPath())) {
                    continue;
                }
            } else if (effect.getBeautyMode() == BeautyMode.EARRINGS) {
                List<YMKPrimitiveData.Mask> masks = LiveSettings.getInstance().getMasks(effect.getPatternId());
                if (CollectionUtils.isEmpty(masks) || TextUtils.isEmpty(masks.get(0).getLeftModelPath()) || TextUtils.isEmpty(masks.get(0).getRightModelPath())) {
                    continue;
                }
            }

            filterResult.add(effect);
        }
        return filterResult;
    }

    public final class ModeEffectLoader extends EmptyFeature {
        public ModeEffectLoader(BeautyMode mode, ConfigurationBuilder configuration) {
            super(mode, configuration, new ModeEffectTask(mode, null));
        }
    }

    public static final class Buffers {
        public final int[] colorBuffer;
        public final byte[] byteBuffer;

        public Buffers() {
            // Each instance allocates both arrays up front: 135,000 ints (540,000 bytes) plus
            // 135,000 bytes.
            final int bufferSize = 135000;
            colorBuffer = new int[bufferSize];
            byteBuffer = new byte[bufferSize];
        }
    }
}
