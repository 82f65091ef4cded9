/*
 * Decides whether a range of text should be laid out right to left, in the shape of Android's
 * TextDirectionHeuristic. BaseHeuristic.isRtl checks the range, then either asks a
 * DirectionAlgorithm to scan the characters or falls back to defaultIsRtl. It falls back when the
 * heuristic has no algorithm or when the scan finds nothing decisive. ConstantHeuristic returns a
 * fixed default and LocaleHeuristic derives it from the default locale. The algorithms map each
 * char's Character directionality to the private codes DIR_RTL, DIR_LTR and DIR_UNKNOWN.
 */
package text;

import android.text.TextDirectionHeuristic;
import android.view.View;

import java.util.Locale;

public final class TextDirectionHeuristics {

    /**
     * Has no algorithm, so the text is never scanned and the answer is false whenever the range
     * passes the checks.
     */
    public static final TextDirectionHeuristic LTR =
            new ConstantHeuristic(null, false);

    public static final TextDirectionHeuristic RTL =
            new ConstantHeuristic(null, true);

    /**
     * Scans for any right-to-left character: a Latin letter followed by a Hebrew letter gives
     * true, left-to-right letters alone give false, and text with no strong letters falls back to
     * false.
     */
    public static final TextDirectionHeuristic FIRST_STRONG_LTR =
            new ConstantHeuristic(FirstStrongAlgorithm.RTL_FIRST, false);

    public static final TextDirectionHeuristic ANY_STRONG_LTR =
            new ConstantHeuristic(AnyStrongAlgorithm.INSTANCE, false);

    /**
     * Uses the same first-decisive-character scan as ANY_STRONG_LTR and differs only in answering
     * true when nothing decides.
     */
    public static final TextDirectionHeuristic ANY_STRONG_RTL =
            new ConstantHeuristic(AnyStrongAlgorithm.INSTANCE, true);

    public static final TextDirectionHeuristic LOCALE =
            LocaleHeuristic.INSTANCE;

    public static class LocaleHeuristic extends BaseHeuristic {
        public static final LocaleHeuristic INSTANCE = new LocaleHeuristic();

        public LocaleHeuristic() {
            // DirectionAlgorithm = null
            super(null);
        }

        @Override
        public boolean defaultIsRtl() {
            // The default locale is read on every call, so a change of default locale takes effect
            // without a new instance.
            int layoutDirection = LayoutDirectionCompat.getLayoutDirection(Locale.getDefault());
            return layoutDirection == View.LAYOUT_DIRECTION_RTL;
        }
    }

    public static class FirstStrongAlgorithm implements DirectionAlgorithm {

        public static final FirstStrongAlgorithm RTL_FIRST = new FirstStrongAlgorithm(true);

        public final boolean rtlFirst;

        public FirstStrongAlgorithm(boolean rtlFirst) {
            this.rtlFirst = rtlFirst;
        }

        @Override
        public int apply(CharSequence cs, int start, int count) {
            // Set when a strong character of the direction not being searched for is seen, so the
            // scan keeps going instead of stopping.
            boolean needsCheck = false;
            int result = DIR_UNKNOWN;
            int charIndex = start;
            int endIndex = charIndex + count;
            while (charIndex < endIndex && result == DIR_UNKNOWN) {
                char cc = cs.charAt(charIndex);
                int directionality = Character.getDirectionality(cc);
                int directionCode = toDirectionCode(directionality);
                switch (directionCode) {
                    case DIR_UNKNOWN:
                    default:
                        break;
                    case DIR_LTR:
                        if (!this.rtlFirst) {
                            return DIR_LTR;
                        }
                        needsCheck = true;
                        break;
                    case DIR_RTL:
                        if (this.rtlFirst) {
                            return DIR_RTL;
                        }
                        needsCheck = true;
                        break;
                }
                charIndex++;
            }
            // Only the direction not looked for was seen
            if (needsCheck) {
                return this.rtlFirst ? DIR_LTR : DIR_RTL;
            }
            return DIR_UNKNOWN;
        }
    }

    public static class AnyStrongAlgorithm implements DirectionAlgorithm {

        public static final AnyStrongAlgorithm INSTANCE = new AnyStrongAlgorithm();

        @Override
        public int apply(CharSequence cs, int start, int count) {
            int result = DIR_UNKNOWN;
            int charIndex = start;
            int endIndex = charIndex + count;
            // Stops at the first character whose code is not unknown, so the earliest strong,
            // embedding or override character decides; for " 1a" the space and digit are unknown
            // and 'a' gives DIR_LTR.
            while (charIndex < endIndex && result == DIR_UNKNOWN) {
                char cc = cs.charAt(charIndex);
                int directionality = Character.getDirectionality(cc);
                result = toAnyDirectionCode(directionality);
                charIndex++;
            }
            return result;
        }
    }

    public static class ConstantHeuristic extends BaseHeuristic {

        public final boolean rtl;

        public ConstantHeuristic(DirectionAlgorithm algorithm, boolean rtl) {
            super(algorithm);
            this.rtl = rtl;
        }

        @Override
        public boolean defaultIsRtl() {
            return this.rtl;
        }
    }

    public abstract static class BaseHeuristic implements TextDirectionHeuristic {

        public final DirectionAlgorithm algorithm;

        public BaseHeuristic(DirectionAlgorithm algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        public boolean isRtl(char[] array, int start, int count) {
            // Wraps the array so that char arrays get the same range checks and scan.
            return isRtl(java.nio.CharBuffer.wrap(array), start, count);
        }

        @Override
        public boolean isRtl(CharSequence cs, int start, int count) {
            // cs.length() - count < start means start + count runs past the end, and the
            // subtraction cannot overflow the way the sum could; for length 5, start 3 and count 3
            // it throws.
            if (cs == null || start < 0 || count < 0 || cs.length() - count < start) {
                throw new IllegalArgumentException();
            }
            // LTR, RTL and LOCALE take this path and never look at the characters.
            if (this.algorithm == null) {
                return defaultIsRtl();
            }
            return doCheck(cs, start, count);
        }

        public abstract boolean defaultIsRtl();

        public final boolean doCheck(CharSequence cs, int start, int count) {
            int result = this.algorithm.apply(cs, start, count);

            // DIR_RTL gives true and DIR_LTR gives false; for example, ANY_STRONG_RTL on "123"
            // finds only unknown digits and falls back to true.
            if (result != DIR_UNKNOWN) {
                if (result != DIR_LTR) {
                    return true;
                }
                return false;
            }
            return defaultIsRtl();
        }
    }

    public interface DirectionAlgorithm {
        int apply(CharSequence cs, int start, int count);
    }

    // Direction codes returned by the algorithms
    private static final int DIR_RTL = 0;
    private static final int DIR_LTR = 1;
    private static final int DIR_UNKNOWN = 2;

    // Maps strong directionality to a direction code; everything else is unknown
    public static int toDirectionCode(int directionality) {
        int i;
        // Only L, R and AL count as strong here; digits, spaces and the embedding and override
        // marks map to DIR_UNKNOWN.
        if (directionality != Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                i = DIR_RTL;
            } else {
                i = DIR_UNKNOWN;
            }
        } else {
            i = DIR_LTR;
        }
        return i;
    }

    // Like toDirectionCode, but embedding and override marks also count
    public static int toAnyDirectionCode(int directionality) {
        int i;
        if (directionality == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
            i = DIR_LTR;
        } else {
            if (directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                    || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                i = DIR_RTL;
            } else {
                switch (directionality) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        i = DIR_LTR;
                        break;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        i = DIR_RTL;
                        break;
                    default:
                        i = DIR_UNKNOWN;
                        break;
                }
            }
        }
        return i;
    }
}
