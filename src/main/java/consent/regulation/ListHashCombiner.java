package consent.regulation;

import java.util.List;

public abstract class ListHashCombiner {

    /**
     * Adds a value to the hash code of a list and multiplies the sum by a constant.
     *
     * @param listToHashAndCombine the list to use hashcode of
     * @param combineWithHash      value of another hash to combine with
     * @param dataHashConstant     constant to multiply to
     * @return combined result
     */
    public static int combineHash(List listToHashAndCombine, int combineWithHash, int dataHashConstant) {
        // Int overflow wraps. An empty list hashes to 1, so combining it with 2 and 31 gives 93.
        return (listToHashAndCombine.hashCode() + combineWithHash) * dataHashConstant;
    }
}
