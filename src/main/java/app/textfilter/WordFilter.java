package app.textfilter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 敏感词过滤
 *
 */
public class WordFilter {
    /**
     * 最小匹配：命中第一个敏感词即停止
     */
    public static int MODE_EXACT = 1;

    /**
     * 最大匹配：尽量匹配最长的敏感词
     */
    public static int MIN_HITS = 2;

    private static WordFilter instance = null;

    private Map trie = null;

    private WordFilter() {
    }

    /**
     * 实例对象
     *
     * @return WordFilter
     */
    public static WordFilter getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (WordFilter.class) {
                if (instance == null) {
                    instance = new WordFilter();
                }
            }
        }

        return instance;
    }

    /**
     * 字符串重复
     *
     * @param str     需要重复的字符串
     * @param repeats 重复次数
     * @return 结果字符串
     */
    private String repeat(String str, int repeats) {
        // repeat("*", 3) gives "***". When repeats is 1 or less the input comes back as it is.
        String result = str;
        for (int i = 1; i < repeats; i++) {
            result += str;
        }

        return result;
    }

    /**
     * 分析匹配
     *
     * @param text   文本
     * @param offset 偏移量
     * @param mode   模式
     * @return 匹配长度
     */
    public int matchLength(String text, int offset, int mode) {
        // With no trie set, cur stays null, so the loop runs to the end of the text and 0 is
        // returned.
        Map cur = trie;
        char c;
        Object tmp;
        int matchLen = 0;
        int walkLen = 0;
        boolean flag = false;

        while (offset < text.length()) {
            c = text.charAt(offset);
            if (cur != null) {
                if ((tmp = cur.get(c)) == null) {
                    break;
                }
                cur = (Map) tmp;
                walkLen++;
                // Only a node marked "1" ends a word. A node on a longer word's path alone does
                // not stop the walk.
                if ("1".equals(cur.get("isEnd"))) {
                    matchLen = walkLen;
                    //最小匹配模式，命中即停止
                    if (WordFilter.MODE_EXACT == mode) {
                        flag = true;
                        break;
                    }
                    flag = true;
                }
            }
            offset++;
        }

        // Returns 0 unless the walk passed at least one word end.
        if (matchLen < 1 || !flag) {
            matchLen = 0;
        }

        return matchLen;
    }

    /**
     * 查找
     *
     * @param content 内容
     * @param mode    模式
     * @return 结果
     */
    public Set findWords(String content, int mode) {
        Set set = new HashSet();
        for (int i = 0, len = content.length(); i < len; i++) {
            int matchLen = this.matchLength(content, i, mode);
            if (matchLen > 0) {
                // Hits never overlap, because the scan resumes after the hit. With words "ab" and
                // "bc", the text "abc" yields only "ab".
                set.add(content.substring(i, i + matchLen));
                //跳到敏感词的最后一个字
                i = i + matchLen - 1;
            }
        }
        return set;
    }

    /**
     * 设置敏感词列表
     *
     * @param words 敏感词列表
     */
    public void setWords(String[] words) {
        TrieBuilder builder = new TrieBuilder();
        // Replaces the whole trie, so words from an earlier call are dropped.
        this.trie = builder.build(words);
    }

    /**
     * 有包含关系
     *
     * @param content 内容
     * @param mode    模式
     * @return 结果
     */
    public boolean containsWord(String content, int mode) {
        boolean flag = false;
        for (int i = 0, len = content.length(); i < len; i++) {
            // Every offset is tried even after a hit. The result is true if any offset matched.
            int matchLen = matchLength(content, i, mode);
            if (matchLen > 0) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 覆盖
     *
     * @param content 内容
     * @param mode    模式
     * @param mask    覆盖词
     * @return 结果
     */
    public String mask(String content, int mode, String mask) {
        //查找内容中的敏感词
        Set words = findWords(content, mode);
        //分别替换
        for (Iterator it = words.iterator(); it.hasNext(); ) {
            String word = (String) it.next();
            //根据敏感词长度创建同等长度的覆盖字符串
            String maskStr = this.repeat(mask, word.length());
            // replace treats word and maskStr as plain text.
            // Each distinct word is masked at every place it occurs.
            content = content.replace(word, maskStr);
        }

        return content;
    }
}
