package analysis;

/**
 * The acne engine's counts for one face picture: the GEA grade and the pimples, blackheads and
 * pigmented marks found.
 */
public final class AcneScore {
    private final int gea;
    private final int blackheads;
    private final int pimples;
    private final int pigmentedMarks;

    public AcneScore(int gea, int blackheads, int pimples, int pigmentedMarks) {
        this.gea = gea;
        this.blackheads = blackheads;
        this.pimples = pimples;
        this.pigmentedMarks = pigmentedMarks;
    }

    public int getGea() {
        return gea;
    }

    public int getBlackheads() {
        return blackheads;
    }

    public int getPimples() {
        return pimples;
    }

    public int getPigmentedMarks() {
        return pigmentedMarks;
    }
}
