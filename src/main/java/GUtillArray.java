/**
 * Growing and shrinking of the flat int arrays that hold the game's records.
 */
public final class GUtillArray {

    public static int[] add(int[] array, int value) {
        return concat(array, new int[] { value });
    }

    public static int[] concat(int[] first, int[] second) {
        int[] result = new int[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Remove count ints starting at index from.
     */
    public static int[] remove(int[] array, int from, int count) {
        int[] result = new int[array.length - count];
        System.arraycopy(array, 0, result, 0, from);
        System.arraycopy(array, from + count, result, from, result.length - from);
        return result;
    }
}
