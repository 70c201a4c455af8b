package com.selmelia.jalvilio.android.common;

import android.os.Environment;

/**
 * 本地存储路径等常量。Every path ends with "/", so callers append a file name directly.
 */
public class Constants {
    /** 外部存储根目录 */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath() + "/";

    /** 应用根目录 */
    private static final String APP_PATH = SDCARD + "jalvilio/";

    /** 图片目录（待上传的压缩图、拍照图） */
    public static final String IMAGE_PATH = APP_PATH + "image/";

    /** 临时图片目录，设置中可清除 */
    public static final String IMAGE_PATH_TEMP = APP_PATH + "image/temp/";

    /** 图片缓存目录（Glide磁盘缓存），设置中可清除 */
    public static final String IMAGE_PATH_CACHE = APP_PATH + "image/cache/";

    /** 聊天图片目录 */
    public static final String IMAGE_PATH_CHAT = APP_PATH + "image/chat/";

    /** 头像图片目录 */
    public static final String IMAGE_PATH_PROFILE = APP_PATH + "image/profile/";

    /** 用户保存（下载）的图片目录 */
    public static final String IMAGE_DOWN_LOAD = APP_PATH + "download/image/";

    /** 班级圈、通知图片目录 */
    public static final String CLASS_IMAGE_PATH = APP_PATH + "image/class/";

    /** 学习圈图片目录 */
    public static final String LEARNING_CIRCLE_IMAGE_PATH = APP_PATH + "image/learning/";

    /** 日志输出目录 */
    public static final String LOG_OUT_PATH = APP_PATH + "log/";

    /** 录音目录 */
    public static final String VOICE_PATH = APP_PATH + "voice/";

    /** 班级圈语音缓存目录 */
    public static final String VOICE_PATH_CLASS = APP_PATH + "voice/class/";

    /** 视频目录，设置中可清除 */
    public static final String VIDEO_PATH = APP_PATH + "video/";

    /** 用户保存（下载）的视频目录 */
    public static final String VIDEO_DOWNLOAD_PATH = APP_PATH + "download/video/";

    /** 群头像目录 */
    public static final String GROUP_PORTRAIT_PATH = APP_PATH + "portrait/group/";

    /** 群头像合成中的临时目录 */
    public static final String GROUP_PORTRAIT_PATH_TEMP = APP_PATH + "portrait/group/temp/";

    /** 用户头像目录 */
    public static final String USER_PORTRAIT_PATH = APP_PATH + "portrait/user/";

    /** 升级安装包目录 */
    public static final String UPDATE_APK_PATH = APP_PATH + "update/";

    /** 文档目录 */
    public static final String FILE_PATH = APP_PATH + "file/";

    /** 公文附件下载目录 */
    public static final String ATTACHMENT_DOWNLOAD_PATH = APP_PATH + "download/attachment/";

    /** 微信分享缩略图的最大大小（KB），微信限制为32KB */
    public static final double SHARE_WX_ZOOM_PIC_VAL = 32;

    /**
     * 表情名，下标即表情编号（文本中的 &lt;img src='编号'&gt;）；the same table, in the same order, as the
     * IM server's (net.quatenex.weixinserver.util.CommonUtils), so a code means the same emoji on
     * both sides.
     */
    public static final String[] imageNames = {
            "[呲牙]", "[调皮]", "[流汗]", "[偷笑]", "[再见]", "[大哭]", "[嘘]", "[酷]", "[抓狂]", "[委屈]", "[得意]",
            "[吐]", "[微笑]", "[猪]", "[玫瑰]", "[便便]", "[炸弹]", "[菜刀]", "[爱心]", "[强]", "[弱]", "[握手]",
            "[胜利]", "[抱拳]", "[凋谢]", "[瓢虫]", "[勾引]", "[OK]", "[爱你]", "[咖啡]", "[开心]", "[高兴]", "[嘻嘻]",
            "[大笑]", "[笑cry]", "[小样]", "[唔]", "[忧伤]", "[爽]", "[神气]", "[嫌弃]", "[哭]", "[惊]", "[花痴]",
            "[飞吻]", "[呆]", "[呆住]", "[吓傻了]", "[恐怖]", "[不要]", "[困了]", "[口罩]", "[生气]", "[恶魔]", "[腹黑笑]",
            "[双眼]", "[睡觉]", "[家]", "[跳舞]", "[猪头]", "[狗]", "[食指]", "[耶]", "[成交]", "[揍你]", "[棒]",
            "[肌肉]", "[挥手]", "[击掌]", "[保佑]", "[下午茶]", "[冰淇淋]", "[西瓜]", "[吃面]", "[蛋糕]", "[玉米]", "[鸡腿]",
            "[吃药]", "[足球]", "[篮球]", "[骑车]", "[飞机]", "[红心]", "[心形礼]", "[礼物]", "[圣诞树]", "[庆祝]",
            "[圣诞老人]", "[blingbling]", "[花瓣]", "[绿叶]", "[雪花]", "[一百分]", "[粑粑]", "[撇嘴]", "[色]", "[发呆]",
            "[流泪]", "[害羞]", "[闭嘴]", "[睡]", "[尴尬]", "[发怒]", "[惊讶]", "[难过]", "[冷汗]", "[愉快]", "[白眼]",
            "[傲慢]", "[饥饿]", "[困]", "[惊恐]", "[憨笑]", "[悠闲]", "[奋斗]", "[咒骂]", "[疑问]", "[晕]", "[疯了]",
            "[衰]", "[骷髅]", "[敲打]", "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]",
            "[鄙视]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[西瓜]", "[啤酒]", "[灌篮]", "[乒乓]", "[饭]",
            "[嘴唇]", "[心碎]", "[蛋糕]", "[闪电]", "[刀]", "[踢足球]", "[月亮]", "[太阳]", "[礼品]", "[拥抱]", "[拳头]",
            "[差劲]", "[NO]"
    };

}
