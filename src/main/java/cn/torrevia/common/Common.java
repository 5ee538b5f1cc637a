package cn.torrevia.common;

import android.os.Environment;

/**
 * 公共常量与全局变量
 */
public class Common {
    // 详情页读到的回复数，技术交流列表返回时用来更新该行
    public static String HUIFUSHU = "0";

    // 本版本的更新说明（每个版本首次启动时显示一次）
    public static final String UPDATEMSG = "1. 首页头条、配件商城、培训信息\n"
            + "2. 技术交流：发帖可添加图片，回复后列表中的回复数随之更新\n"
            + "3. 搜索记录保存与清除";

    // 应用在存储卡上的目录
    public static final String CHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/torrevia/";

    // 拍照图片保存目录（MyApplication.onCreate 中创建）
    public static final String CHE_PATH_IMAGE = CHE_PATH + "image/";
}
