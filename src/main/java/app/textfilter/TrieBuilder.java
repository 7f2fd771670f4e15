/*
 * Builds a character trie for the word filter as nested HashMaps keyed by Character. Each node
 * also holds the String key "isEnd", set to "1" where a word ends and "0" otherwise, and it cannot
 * collide with a character key.
 */
package app.textfilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TrieBuilder {

    public HashMap root;
    private String charset = "GBK";

    private void buildTrie(Set words) {
        root = new HashMap(words.size());

        for (Iterator it = words.iterator(); it.hasNext(); ) {
            //逐字遍历
            String word = (String) it.next();
            Map curr = root;

            // Shared prefixes reuse nodes; e.g. "ab" and "abc" give a→b(isEnd 1)→c(isEnd 1). An
            // empty word adds nothing.
            for (int i = 0; i < word.length(); i++) {
                char c = word.charAt(i);
                Object tmpObj = curr.get(c);

                Map tbl = null;

                if (tmpObj != null) {
                    tbl = (Map) tmpObj;
                } else {
                    tbl = new HashMap();
                    tbl.put("isEnd", "0");
                    //不存在
                    curr.put(c, tbl);
                }
                curr = tbl;

                //最后一个了
                if (i == word.length() - 1) {
                    curr.put("isEnd", "1");
                }
            }
        }
    }

    private Set toSet(String[] words) {
        Set set = new HashSet();
        set.addAll(Arrays.asList(words));
        return set;
    }

    public Map build(String[] words) {
        try {
            // Duplicate words collapse in the set. On an exception the trace is printed and
            // whatever root holds is returned, possibly null or partly built.
            buildTrie(toSet(words));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return root;
    }
}
