/*
 * Static lookup table from Chinese surnames to the lowercase pinyin used when those characters are
 * read as a surname, for example 单 to "shan" and 曾 to "zeng". It is filled once when the class is
 * initialized.
 */
package com.selmelia.jalvilio.android.resourse;

import java.util.HashMap;
import java.util.Map;

public class FirstNameResource {

    /**
     * Public and mutable, so any code can change entries, and HashMap offers no thread safety for
     * writes made after initialization. Keys match only as exact strings.
     */
    public static final Map<String, String> firstNameMap = new HashMap<String, String>();
    static {
        // The first four keys are two-character compound surnames. A one-character lookup such as
        // the first character alone will not find them.
        firstNameMap.put("澹台", "tantai");
        firstNameMap.put("尉迟", "yuchi");
        firstNameMap.put("万俟", "moqi");
        firstNameMap.put("单于", "chanyu");
        firstNameMap.put("乐", "yue");
        firstNameMap.put("乘", "sheng");
        firstNameMap.put("乜", "nie");
        firstNameMap.put("仇", "qiu");
        firstNameMap.put("会", "gui");
        firstNameMap.put("便", "pian");
        firstNameMap.put("区", "ou");
        firstNameMap.put("单", "shan");
        firstNameMap.put("参", "shen");
        firstNameMap.put("句", "gou");
        firstNameMap.put("召", "shao");
        firstNameMap.put("员", "yun");
        firstNameMap.put("宓", "fu");
        firstNameMap.put("弗", "fei");
        firstNameMap.put("折", "she");
        firstNameMap.put("曾", "zeng");
        firstNameMap.put("朴", "piao");
        firstNameMap.put("查", "zha");
        firstNameMap.put("洗", "xian");
        firstNameMap.put("盖", "ge");
        firstNameMap.put("祭", "zhai");
        firstNameMap.put("种", "chong");
        firstNameMap.put("秘", "bi");
        firstNameMap.put("繁", "po");
        firstNameMap.put("缪", "miao");
        firstNameMap.put("能", "nai");
        firstNameMap.put("蕃", "pi");
        firstNameMap.put("覃", "qin");
        firstNameMap.put("解", "xie");
        // Values may repeat: 单 and 谌 both give "shan", 参 and 沈 both give "shen", and 祭 and 翟 both
        // give "zhai".
        firstNameMap.put("谌", "shan");
        firstNameMap.put("适", "kuo");
        firstNameMap.put("都", "du");
        firstNameMap.put("阿", "e");
        firstNameMap.put("难", "ning");
        firstNameMap.put("黑", "he");
        firstNameMap.put("沈", "shen");
        firstNameMap.put("褚", "chu");
        firstNameMap.put("翟", "zhai");
        firstNameMap.put("卜", "bu");
        firstNameMap.put("阚", "kan");
        firstNameMap.put("郇", "xun");
    }
}
