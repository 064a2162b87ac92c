// Part of the molecule toolkit stand-in: the usual valences of the main-group elements.
package beldetia.struc;

/**
 * The usual valences of the main-group elements. A charged atom takes the valences of the
 * element of its row with the same number of valence electrons (N+ those of C, O- those of F).
 */
final class Valences {

    private static final int[][] VALENCES = new int[87][];

    static {
        VALENCES[1] = new int[] {1};
        VALENCES[2] = new int[] {0};
        VALENCES[5] = new int[] {3};
        VALENCES[6] = new int[] {4};
        VALENCES[7] = new int[] {3, 5};
        VALENCES[8] = new int[] {2};
        VALENCES[9] = new int[] {1};
        VALENCES[10] = new int[] {0};
        VALENCES[13] = new int[] {3};
        VALENCES[14] = new int[] {4};
        VALENCES[15] = new int[] {3, 5};
        VALENCES[16] = new int[] {2, 4, 6};
        VALENCES[17] = new int[] {1, 3, 5, 7};
        VALENCES[18] = new int[] {0};
        VALENCES[32] = new int[] {4};
        VALENCES[33] = new int[] {3, 5};
        VALENCES[34] = new int[] {2, 4, 6};
        VALENCES[35] = new int[] {1, 3, 5, 7};
        VALENCES[36] = new int[] {0};
        VALENCES[52] = new int[] {2, 4, 6};
        VALENCES[53] = new int[] {1, 3, 5, 7};
        VALENCES[54] = new int[] {0};
    }

    private static final int[] ROW_ENDS = {2, 10, 18, 36, 54, 86};

    private Valences() {
    }

    /**
     * @return the allowed valences in increasing order, or null for elements without a usual
     * valence (metals, pseudo and R-group atoms)
     */
    static int[] allowed(int atno, int charge) {
        int effective = atno - charge;
        if (atno <= 0 || atno >= VALENCES.length || effective <= 0 || effective >= VALENCES.length || row(effective) != row(atno)) {
            return null;
        }
        return VALENCES[effective];
    }

    /**
     * @return the hydrogens that fill the bond order sum up to the smallest allowed valence
     */
    static int hydrogens(int[] allowed, int bondOrderSum) {
        for (int v : allowed) {
            if (v >= bondOrderSum) {
                return v - bondOrderSum;
            }
        }
        return 0;
    }

    private static int row(int atno) {
        int r = 0;
        while (r < ROW_ENDS.length && atno > ROW_ENDS[r]) {
            r++;
        }
        return r;
    }
}
