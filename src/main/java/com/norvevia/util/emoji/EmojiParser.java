/*
 * Rewrites colon-wrapped emoji tags in text to the matching bracket-wrapped tags, using a fixed
 * lookup table filled once when the class loads. demojizedText scans for candidate tags and
 * replaces only those present in the table. hasemoji reports whether the text holds anything
 * shaped like a tag, whether or not the table knows it.
 */
package com.norvevia.util.emoji;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts colon-delimited emoji tags into bracketed emoji tags.
 */
public class EmojiParser {
    /**
     * Keys include both colons, for example ":火:", so a regex match can be looked up directly;
     * each value keeps the same inner text inside square brackets.
     */
    private static final Map<String, String> IEmojiMap = new HashMap<>();

    static {
        // The table is written only here, during class initialisation, and only read after that.
        IEmojiMap.put(":哈哈:", "[哈哈]");
        IEmojiMap.put(":高兴:", "[高兴]");
        IEmojiMap.put(":微笑:", "[微笑]");
        IEmojiMap.put(":假笑:", "[假笑]");
        IEmojiMap.put(":爱你:", "[爱你]");
        IEmojiMap.put(":飞吻:", "[飞吻]");
        IEmojiMap.put(":亲吻:", "[亲吻]");
        IEmojiMap.put(":脸红:", "[脸红]");
        IEmojiMap.put(":浅笑:", "[浅笑]");
        IEmojiMap.put(":大笑:", "[大笑]");
        IEmojiMap.put(":鬼脸:", "[鬼脸]");
        IEmojiMap.put(":闭眼:", "[闭眼]");
        IEmojiMap.put(":担心:", "[担心]");
        IEmojiMap.put(":困惑:", "[困惑]");
        IEmojiMap.put(":眨眼:", "[眨眼]");
        IEmojiMap.put(":流汗:", "[流汗]");
        IEmojiMap.put(":悲伤:", "[悲伤]");
        IEmojiMap.put(":难过:", "[难过]");
        IEmojiMap.put(":糊涂:", "[糊涂]");
        IEmojiMap.put(":失望:", "[失望]");
        IEmojiMap.put(":可怕:", "[可怕]");
        IEmojiMap.put(":冷汗:", "[冷汗]");
        IEmojiMap.put(":哭:", "[哭]");
        IEmojiMap.put(":大哭:", "[大哭]");
        IEmojiMap.put(":欢乐:", "[欢乐]");
        IEmojiMap.put(":吃惊:", "[吃惊]");
        IEmojiMap.put(":恐惧:", "[恐惧]");
        IEmojiMap.put(":生气:", "[生气]");
        IEmojiMap.put(":愤怒:", "[愤怒]");
        IEmojiMap.put(":睡觉:", "[睡觉]");
        IEmojiMap.put(":口罩:", "[口罩]");
        IEmojiMap.put(":闭嘴:", "[闭嘴]");
        IEmojiMap.put(":外星人:", "[外星人]");
        IEmojiMap.put(":恶魔:", "[恶魔]");
        IEmojiMap.put(":天真:", "[天真]");
        IEmojiMap.put(":心:", "[心]");
        IEmojiMap.put(":心碎:", "[心碎]");
        IEmojiMap.put(":丘比特:", "[丘比特]");
        IEmojiMap.put(":心心相印:", "[心心相印]");
        IEmojiMap.put(":喜爱:", "[喜爱]");
        IEmojiMap.put(":闪烁:", "[闪烁]");
        IEmojiMap.put(":星星:", "[星星]");
        IEmojiMap.put(":休息:", "[休息]");
        IEmojiMap.put(":快跑:", "[快跑]");
        IEmojiMap.put(":汗水:", "[汗水]");
        IEmojiMap.put(":音符:", "[音符]");
        IEmojiMap.put(":火:", "[火]");
        IEmojiMap.put(":便便:", "[便便]");
        IEmojiMap.put(":大便:", "[大便]");
        IEmojiMap.put(":大拇指:", "[大拇指]");
        IEmojiMap.put(":鄙视:", "[鄙视]");
        IEmojiMap.put(":ok:", "[ok]");
        IEmojiMap.put(":拳头:", "[拳头]");
        IEmojiMap.put(":拳击:", "[拳击]");
        IEmojiMap.put(":挥手:", "[挥手]");
        IEmojiMap.put(":祈祷:", "[祈祷]");
        IEmojiMap.put(":鼓掌:", "[鼓掌]");
        IEmojiMap.put(":强壮:", "[强壮]");
        IEmojiMap.put(":行人:", "[行人]");
        IEmojiMap.put(":跑步:", "[跑步]");
        IEmojiMap.put(":情侣:", "[情侣]");
        IEmojiMap.put(":家庭:", "[家庭]");
        IEmojiMap.put(":鞠躬:", "[鞠躬]");
        IEmojiMap.put(":相爱:", "[相爱]");
        IEmojiMap.put(":夫妻:", "[夫妻]");
        IEmojiMap.put(":按摩:", "[按摩]");
        IEmojiMap.put(":男孩:", "[男孩]");
        IEmojiMap.put(":女孩:", "[女孩]");
        IEmojiMap.put(":女人:", "[女人]");
        IEmojiMap.put(":男人:", "[男人]");
        IEmojiMap.put(":小孩:", "[小孩]");
        IEmojiMap.put(":老奶奶:", "[老奶奶]");
        IEmojiMap.put(":老爷爷:", "[老爷爷]");
        IEmojiMap.put(":金发碧眼:", "[金发碧眼]");
        IEmojiMap.put(":瓜皮帽:", "[瓜皮帽]");
        IEmojiMap.put(":包头巾:", "[包头巾]");
        IEmojiMap.put(":建筑工人:", "[建筑工人]");
        IEmojiMap.put(":警察:", "[警察]");
        IEmojiMap.put(":天使:", "[天使]");
        IEmojiMap.put(":公主:", "[公主]");
        IEmojiMap.put(":猫:", "[猫]");
        IEmojiMap.put(":红唇:", "[红唇]");
    }

    /**
     * Returns the text unchanged when no known tag appears, and an empty string for empty input; a
     * null argument fails in Pattern.matcher with a NullPointerException.
     */
    public static String demojizedText(String text) {
        String returnTextString = text;
        // The lookahead makes each match zero-width, so the scan moves one character at a time and
        // can report candidates that share a colon instead of consuming them.
        Pattern pattern = Pattern.compile("(?=(\\:[^\\:]+\\:))");
        Matcher matcher = pattern.matcher(text);

        // Candidates come from the original text, while replacements are applied to the growing
        // result, so ":哈哈:" in "a:哈哈:b" yields "a[哈哈]b" and an unknown ":foo:" is left as it is.
        while (matcher.find()) {
            String found = matcher.group(1);
            if (IEmojiMap.get(found) != null) {
                // String.replace swaps every occurrence, so a tag that appears twice is rewritten
                // on its first find.
                returnTextString = returnTextString.replace(found, IEmojiMap.get(found));
            }
        }
        return returnTextString;
    }

    /**
     * Only the shape is checked, so "12:30:45" gives true even though ":30:" is not in the table.
     */
    public static boolean hasemoji(String content) {
        Pattern pattern = Pattern.compile("(\\:[^\\:]+\\:)");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) return true;
        return false;
    }
}
