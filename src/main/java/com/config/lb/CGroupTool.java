/*
 * Arranges a rummy hand of card-value strings into groups and appends them to a JSON array of
 * arrays. group() splits off the wilds first. In sort mode it makes one group per suit plus one
 * group of wilds. Otherwise it strips pure runs, then sets, then pairs that each take one wild,
 * and puts the leftovers with any unused wilds last. groups is never cleared, so a second group()
 * call on the same instance adds to the first result.
 */
package com.config.lb;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 拉米自动理牌
 * 牌值: 花色 = 值 / 16 (0方块 1梅花 2红桃 3黑桃), 点数 = 值 % 16 (1 A, 11 J, 12 Q, 13 K), 78 79 为大小王
 * 癞子: 与切出的牌 (dices) 同点数的牌, 以及大小王
 */
public class CGroupTool {
    /**
     * Jokers have rank 14 and 15 and suit 4, outside the 1..13 and 0..3 loops below, so they are
     * placed only as wilds.
     */
    private static final int SMALL_JOKER = 78;
    private static final int BIG_JOKER = 79;

    // 按点数从小到大, 同点数按花色
    private static final Comparator<String> BY_RANK = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            int byRank = Integer.compare(rank(a), rank(b));
            return byRank != 0 ? byRank : Integer.compare(suit(a), suit(b));
        }
    };

    private final JSONArray groups = new JSONArray();

    public CGroupTool group(ArrayList<String> cards, String dices, byte answerLen, boolean isSort) {
        // An empty dices gives -1, a rank no card has, so only the jokers are wild. For example,
        // dices "21" gives 21 % 16 = 5, so every 5 is wild. A non-numeric string makes parseInt
        // throw NumberFormatException.
        int wildRank = dices.isEmpty() ? -1 : Integer.parseInt(dices) % 16;
        List<String> wilds = new ArrayList<>();
        List<String> rest = new ArrayList<>();
        for (String card : cards) {
            int value = Integer.parseInt(card);
            if (value == SMALL_JOKER || value == BIG_JOKER || rank(card) == wildRank) {
                wilds.add(card);
            } else {
                rest.add(card);
            }
        }

        List<List<String>> result = new ArrayList<>();
        if (isSort) {
            // 只排序: 每个花色一组, 癞子最后一组
            for (int suit = 0; suit < 4; suit++) {
                List<String> sameSuit = new ArrayList<>();
                for (String card : rest) {
                    if (suit(card) == suit) {
                        sameSuit.add(card);
                    }
                }
                addSorted(result, sameSuit);
            }
            addSorted(result, wilds);
        } else {
            // The order matters: sets only see what the runs left, and wild pairs only see what
            // both left, so no card lands in two groups.
            takeSequences(rest, result);
            takeSets(rest, result);
            takeWildPairs(rest, wilds, result);
            rest.addAll(wilds);
            addSorted(result, rest);
        }

        // 超过组数上限, 后面的组合并成一组
        if (answerLen > 0 && result.size() > answerLen) {
            List<List<String>> tail = result.subList(answerLen - 1, result.size());
            List<String> merged = new ArrayList<>();
            for (List<String> group : tail) {
                merged.addAll(group);
            }
            tail.clear();
            result.add(merged);
        }
        for (List<String> group : result) {
            groups.put(new JSONArray(group));
        }
        return this;
    }

    public JSONArray getGroups() {
        return groups;
    }

    private static int suit(String card) {
        return Integer.parseInt(card) / 16;
    }

    private static int rank(String card) {
        return Integer.parseInt(card) % 16;
    }

    private static void addSorted(List<List<String>> result, List<String> cards) {
        if (!cards.isEmpty()) {
            List<String> group = new ArrayList<>(cards);
            Collections.sort(group, BY_RANK);
            result.add(group);
        }
    }

    /**
     * Returns and removes the first card with that suit and rank, or null if there is none.
     * Returning right after remove keeps the for-each loop from throwing
     * ConcurrentModificationException.
     */
    private static String take(List<String> cards, int suit, int rank) {
        for (String card : cards) {
            if (suit(card) == suit && rank(card) == rank) {
                cards.remove(card);
                return card;
            }
        }
        return null;
    }

    /**
     * Removes one occurrence per used card, so a second copy of a duplicate value stays in the
     * hand.
     */
    private static void removeAll(List<String> cards, List<String> used) {
        for (String card : used) {
            cards.remove(card);
        }
    }

    // 纯顺子: 同花色连续三张以上, 不含癞子; A 可作 A-2-3 或 Q-K-A, K-A-2 不算; 最长的先取
    private static void takeSequences(List<String> rest, List<List<String>> result) {
        // Each pass tries every suit and every start from 1 to 12 on a fresh copy of rest. pos 14
        // maps to Ace, so Q-K-A is found, but the run stops there and K-A-2 never is. The longest
        // run of 3 or more wins, and a tie keeps the first found. For example, with diamonds 1, 2,
        // 3, 12, 13, A-2-3 is taken and Q-K alone is too short.
        while (true) {
            List<String> longest = null;
            for (int suit = 0; suit < 4; suit++) {
                for (int start = 1; start <= 12; start++) {
                    List<String> pool = new ArrayList<>(rest);
                    List<String> run = new ArrayList<>();
                    for (int pos = start; pos <= 14; pos++) {
                        String card = take(pool, suit, pos == 14 ? 1 : pos);
                        if (card == null) {
                            break;
                        }
                        run.add(card);
                    }
                    if (run.size() >= 3 && (longest == null || run.size() > longest.size())) {
                        longest = run;
                    }
                }
            }
            if (longest == null) {
                return;
            }
            removeAll(rest, longest);
            result.add(longest);
        }
    }

    // 刻子: 同点数不同花色三到四张, 不含癞子
    private static void takeSets(List<String> rest, List<List<String>> result) {
        // Takes at most one card per suit, so a set has 3 or 4 cards. The loop repeats because
        // duplicate values can form a second set of the same rank.
        for (int rank = 1; rank <= 13; rank++) {
            while (true) {
                List<String> pool = new ArrayList<>(rest);
                List<String> set = new ArrayList<>();
                for (int suit = 0; suit < 4; suit++) {
                    String card = take(pool, suit, rank);
                    if (card != null) {
                        set.add(card);
                    }
                }
                if (set.size() < 3) {
                    break;
                }
                removeAll(rest, set);
                result.add(set);
            }
        }
    }

    // 差一张的两张牌各配一张癞子, 癞子放最后, 直到癞子用完
    private static void takeWildPairs(List<String> rest, List<String> wilds, List<List<String>> result) {
        // Each pair takes the first remaining wild. Wilds left over stay in the list for the
        // caller.
        while (!wilds.isEmpty()) {
            List<String> pair = findPair(rest);
            if (pair == null) {
                return;
            }
            removeAll(rest, pair);
            pair.add(wilds.remove(0));
            result.add(pair);
        }
    }

    // 先找同花色相差一或两点的两张, 再找同点数不同花色的两张
    private static List<String> findPair(List<String> rest) {
        List<String> sorted = new ArrayList<>(rest);
        Collections.sort(sorted, BY_RANK);
        for (int i = 0; i < sorted.size(); i++) {
            for (int j = i + 1; j < sorted.size(); j++) {
                String low = sorted.get(i);
                String high = sorted.get(j);
                int gap = rank(high) - rank(low);
                // A 作 14 时与 Q、K 相连
                boolean aceHigh = rank(low) == 1 && rank(high) >= 12;
                // Same suit with a gap of 1 or 2 needs one wild to make a run, for example 5 and 7
                // with the wild as 6. Sorting makes an Ace always low, so an Ace with a Q or K
                // stands for Q-K-A.
                if (suit(low) == suit(high) && (gap == 1 || gap == 2 || aceHigh)) {
                    return new ArrayList<>(List.of(low, high));
                }
            }
        }
        for (int i = 0; i < sorted.size(); i++) {
            for (int j = i + 1; j < sorted.size(); j++) {
                String a = sorted.get(i);
                String b = sorted.get(j);
                // The second choice is two cards of one rank in different suits, which make a set
                // with a wild. A same-suit duplicate is never paired.
                if (rank(a) == rank(b) && suit(a) != suit(b)) {
                    return new ArrayList<>(List.of(a, b));
                }
            }
        }
        return null;
    }
}
