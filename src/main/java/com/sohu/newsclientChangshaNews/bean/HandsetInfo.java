/*
 * Holds a device's identity, client version, screen size and network details and turns them into a
 * query string of single-letter keys for request headers. Callers fill the fields through the
 * setters and then call toString(Context). That method reads the fields plus the channel number
 * and network state, both taken from the context at call time. Most string fields start as empty
 * strings, so an unset field yields a bare key such as "k="; width and height start at 0 and model
 * starts at null.
 */
package com.sohu.newsclientChangshaNews.bean;

import android.content.Context;

import com.sohu.newsclientChangshaNews.R;
import com.sohu.newsclientChangshaNews.util.CountManager;
import com.sohu.newsclientChangshaNews.util.Utility;

import java.io.Serializable;

/**
 * 手机相关信息——header所需信息
 */
public class HandsetInfo implements Serializable{
	/**
	 * Fixed stream ID; changing it makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 3010888188775076709L;

	//协议版本
	private String protocolVersion = "";// a
	// 机器唯一ID
	private String clientID = "";// b
	// 客户端版本
	private String version = "";// e
	// 手机类型（platformName）
	private String platformName = "";// f
	// 平台版本
	private String platformVersion = "";// g
	// 接入渠道号
	private String channel = "";

	//IMEI号（手机唯一标示）
	private String imei = "";//c
	//IMSI号（SIM唯一标示）
	private String imsi = "";//d
	//运营商
	private String operatorID = "";//k
	//地域id
	private String areaID = "";//l
	//基站id
	private String baseStationID = "";//m
	//通行证
	private String passport = "";//n
	//编译ID
	private String buildID = "";//o
	
	//屏幕的大小
	private int width;
	private int height;
	//机型
	private String model;

	public String getProtocolVersion() {
		return protocolVersion;
	}


	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}


	public String getClientID() {
		return clientID;
	}


	public void setClientID(String clientID) {
		this.clientID = clientID;
	}


	public String getImei() {
		return imei;
	}


	public void setImei(String imei) {
		this.imei = imei;
	}


	public String getImsi() {
		return imsi;
	}


	public void setImsi(String imsi) {
		this.imsi = imsi;
	}


	public String getOperatorID() {
		return operatorID;
	}


	public void setOperatorID(String operatorID) {
		this.operatorID = operatorID;
	}

	

	public String getBuildID() {
		return buildID;
	}


	public void setBuildID(String buildID) {
		this.buildID = buildID;
	}


	public String getPlatformVersion() {
		return platformVersion;
	}


	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getAreaID() {
		return areaID;
	}


	public void setAreaID(String areaID) {
		this.areaID = areaID;
	}

	public String getVersion() {
		return version;
	}


	public void setVersion(String version) {
		this.version = version;
	}


	public String getPlatformName() {
		return platformName;
	}


	public void setPlatformName(String platform) {
		this.platformName = platform;
	}


	public String getChannel() {
		return channel;
	}


	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getWidth() {
		return width;
	}


	public void setWidth(int width) {
		this.width = width;
	}


	public int getHeight() {
		return height;
	}


	public void setHeight(int hight) {
		this.height = hight;
	}


	public String getModel() {
		return model;
	}


	public void setModel(String model) {
		this.model = model;
	}
	
	public void storeSystemInfo(){
	}
	
	/**
	 * Maps null to an empty string and passes any other value through unchanged, including an
	 * empty one. toString applies it to the fields that may be null, so they render as, for
	 * example, "i=" rather than "i=null".
	 */
	public String isNull(String value){
		if (value == null) {
			return "";
		}
		else {
			return value;
		}
	}


	public String getBaseStationID() {
		return baseStationID;
	}


	public void setBaseStationID(String baseStationID) {
		this.baseStationID = baseStationID;
	}
	
	
	//收集客户端信息，拼成 a=..&b=.. 形式的参数串
	public String toString(Context context) {
		
		// 协议版本
		String strA = "a=" + protocolVersion;
		// 机器唯一ID
		String strB = "b=" + clientID;
		// IMEI号（手机唯一标示）
		String strC = "c=" + imei;
		// IMSI号（SIM唯一标示）
		String strD = "d=" + isNull(imsi);
		// 客户端版本
		String strE = "e=" + version;
		// 手机类型（platformName）
		String strF = "f=" + platformName;
		// 平台版本
		String strG = "g=" + platformVersion;
		// 手机屏幕分辨率（widthxhight）
		String strH = "h=" + width + "x" + height;
		// 机型
		String strI = "i=" + isNull(model);
		// 接入渠道号
		String strJ = "j=" + Utility.getChannelNum(context);
		// 运营商
		String strK = "k=" + isNull(operatorID);
		// 地域id
		String strL = "l=" + isNull(areaID);
		// 基站id
		String strM = "m=" + isNull(baseStationID);
		// 通行证
		String strN = "n=" + isNull(passport);
		// 编译ID
		String strO = "o=" + buildID;
		// 请求识别码
		String strP = "p=";
		

		// Parameters are joined with "&" in a fixed order: a through j, an optional s, then k
		// through p, and u last. The p key is always sent with an empty value.
		StringBuffer tempBuffer = new StringBuffer();

		tempBuffer.append(strA);
		tempBuffer.append("&");
		tempBuffer.append(strB);
		tempBuffer.append("&");
		tempBuffer.append(strC);
		tempBuffer.append("&");
		tempBuffer.append(strD);
		tempBuffer.append("&");
		tempBuffer.append(strE);
		tempBuffer.append("&");
		tempBuffer.append(strF);
		tempBuffer.append("&");
		tempBuffer.append(strG);
		tempBuffer.append("&");
		// Resolution is written width first: width 480 and height 800 give "h=480x800", and the
		// defaults give "h=0x0".
		tempBuffer.append(strH);
		tempBuffer.append("&");
		tempBuffer.append(strI);
		tempBuffer.append("&");
		tempBuffer.append(strJ);
		// The channel number is fetched again here to decide whether to add the network-state flag
		// s, which sits between j and k. For a channel such as "51", the output reads
		// "...&j=51&s=1&k=..." when CountManager reports an active network and "s=0" otherwise.
		// Channels that start with any other character get no s key at all.
		String channel = Utility.getChannelNum(context);
		if (channel.startsWith("5") || channel.startsWith("6")) {
			tempBuffer.append("&s=");
			tempBuffer.append(CountManager.getInstance(
					context.getApplicationContext()).isNetworkActived() ? 1 : 0);
		}
		tempBuffer.append("&");
		tempBuffer.append(strK);
		tempBuffer.append("&");
		tempBuffer.append(strL);
		tempBuffer.append("&");
		tempBuffer.append(strM);
		tempBuffer.append("&");
		tempBuffer.append(strN);
		tempBuffer.append("&");
		tempBuffer.append(strO);
		tempBuffer.append("&");
		tempBuffer.append(strP);
		// The product ID comes from a string resource, so u depends on the context passed in
		// rather than on any field.
		String strU = "u=" + context.getString(R.string.productID);
		tempBuffer.append("&");
		tempBuffer.append(strU);

		return tempBuffer.toString();

	}
		
	
}
