/*
 * Checks the card grouping AutoSortRum returns as JSON, given a comma-separated hand, the dices
 * string naming wild ranks, a cap on the number of groups, and a flag choosing plain suit sorting.
 * The expected melds treat values 16 apart as one rank in different suits, so 20, 36 and 52 form a
 * set.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;

import com.app.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AutoSortRum as Lua calls it: the rummy hand grouping of CGroupTool. */
@RunWith(RobolectricTestRunner.class)
public class AutoSortRumTest {

    private static String group(String hand, String dices, int answerLen) throws Exception {
        // The app answers with quoted card strings; stripping the quotes lets expectations be
        // written as bare numbers.
        return AppActivity.AutoSortRum(hand, dices, answerLen, false).replace("\"", "");
    }

    @Test
    public void groupsSequenceSetAndAWildPair() throws Exception {
        // With 5 wild, 7 and 8 take the 5 to make a three-card group, placed after the run and the
        // set.
        assertEquals("[[\"1\",\"2\",\"3\"],[\"20\",\"36\",\"52\"],[\"7\",\"8\",\"5\"]]",
                AppActivity.AutoSortRum("1,2,3,20,36,52,7,8,5", "5", 6, false));
    }

    @Test
    public void aceIsLowOrHighButNeverWraps() throws Exception {
        assertEquals("[[1,2,3],[17,18,19]]", group("3,1,2,17,18,19", "", 6));
        // The ace can follow the king, listed last as 12,13,1; with the king first, 13,1,2 comes
        // back in the order 1,2,13.
        assertEquals("[[12,13,1]]", group("1,13,12", "", 6));
        assertEquals("[[1,2,13]]", group("13,1,2", "", 6));
    }

    @Test
    public void longestSequenceFirstThenSetsWithoutWilds() throws Exception {
        // The five-card run 36 to 40 comes before the four-card run, and the leftover pair 20,52
        // is listed as its own group.
        assertEquals("[[36,37,38,39,40],[1,2,3,4],[20,52]]", group("1,2,3,4,20,52,36,37,38,39,40", "", 6));
        // Four cards of one rank form one set; the 6 is left alone.
        assertEquals("[[5,21,37,53],[6]]", group("5,21,37,53,6", "", 6));
    }

    @Test
    public void duplicateCardStaysOutOfTheSameMeld() throws Exception {
        // The second 2 cannot join the run already holding one, so it forms a group by itself; a
        // repeated 4 beside a set is treated the same way.
        assertEquals("[[1,2,3],[2]]", group("1,2,2,3", "", 6));
        assertEquals("[[4,20,36],[4]]", group("4,4,20,36", "", 6));
    }

    @Test
    public void wildRankAndJokersFillWhatLacksOneCard() throws Exception {
        // 7 is wild: 23 (clubs 7) and 78 (joker) complete diamonds 1-3 (a gap of two) and hearts 8-9
        assertEquals("[[1,3,23],[40,41,78],[11,79]]", group("1,3,23,40,41,78,79,11", "7", 8));
        // no wild left for the pair: it stays with the rest
        assertEquals("[[1,2,78],[40,41]]", group("1,2,78,40,41", "", 6));
        // two of a rank in two suits
        assertEquals("[[9,25,79]]", group("9,25,79", "", 6));
    }

    @Test
    public void groupsPastTheLimitMergeIntoTheLast() throws Exception {
        // With a cap of 2, the third group is appended to the second.
        assertEquals("[[1,2,3],[20,36,52,7,8,5]]", group("1,2,3,20,36,52,7,8,5", "5", 2));
    }

    @Test
    public void sortModeGroupsBySuitWithWildsLast() throws Exception {
        // Sort mode groups by suit in ascending order and puts the wild-rank 5 together with 78 in
        // a final group.
        assertEquals("[[1,3,13],[20],[49,60],[5,78]]",
                AppActivity.AutoSortRum("60,13,1,20,78,3,49,5", "5", 6, true).replace("\"", ""));
    }
}
