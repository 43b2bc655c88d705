package org.cocos2dx.lua;

/**
 * GameHelper.sdkInit copies cpId, gameId and serverId into GameParamInfo, and passes debugMode to
 * initSDK.
 */
public class SdkConfig {
	/**
	 * 开发者须知：
	 * 游戏接入UC游戏SDK时，请在此填入UCGS后台生成的游戏ID、CPID和服务器ID。
	 */
	public static int cpId = 0; // TODO 开发者请在此填入在UCGS后台上生成的cpId

	public static int serverId = 0; // TODO 请在此填入您的游戏服务器的id

    public static int gameId = 531905; // TODO 在此填入您的游戏id，

	/**
	 * TODO 调试模式(测试用，发布时请设置为false)
	 * <p>
	 * 此标志用于开启或者关闭Debug模式(开发者接入过程中使用)，Debug模式下会输出更多日志到控制台，
	 * 以方便开发者进行调试。游戏发行时应将此标志设为false，以关闭调试信息的输出。
	 * </p>
	 */
	public static boolean debugMode = false;

}
