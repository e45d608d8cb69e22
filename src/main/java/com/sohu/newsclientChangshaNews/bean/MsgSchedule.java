/*
 * Serializable holder for six integer schedule settings: morning and evening times, two intervals
 * and two pause-check times, with no validation and no units given here.
 */
package com.sohu.newsclientChangshaNews.bean;

import java.io.Serializable;

public class MsgSchedule implements Serializable{
	private static final long serialVersionUID = -3329939688525860486L;
	
	
	private int morningMsgTime;
	private int eveningMsgTime;
	
	private int interval;
	private int spreadInterval;

	private int pauseCheckTimeMor;
	private int pauseCheckTimeEve;
	
	
	/**
	 * All six arguments are ints, so the compiler cannot catch a swapped order. Callers must pass
	 * the morning time, evening time, interval and spread interval, then the morning and evening
	 * pause-check times.
	 */
	public MsgSchedule(int morningMsgTime, int eveningMsgTime, int interval,
			int spreadInterval, int pauseCheckTimeMor, int pauseCheckTimeEve) {
		super();
		this.morningMsgTime = morningMsgTime;
		this.eveningMsgTime = eveningMsgTime;
		this.interval = interval;
		this.spreadInterval = spreadInterval;
		this.pauseCheckTimeMor = pauseCheckTimeMor;
		this.pauseCheckTimeEve = pauseCheckTimeEve;
	}




	public int getMorningMsgTime() {
		return morningMsgTime;
	}


	public void setMorningMsgTime(int morningMsgTime) {
		this.morningMsgTime = morningMsgTime;
	}


	public int getEveningMsgTime() {
		return eveningMsgTime;
	}


	public void setEveningMsgTime(int eveningMsgTime) {
		this.eveningMsgTime = eveningMsgTime;
	}


	public int getInterval() {
		return interval;
	}


	public void setInterval(int interval) {
		this.interval = interval;
	}


	public int getSpreadInterval() {
		return spreadInterval;
	}


	public void setSpreadInterval(int spreadInterval) {
		this.spreadInterval = spreadInterval;
	}


	public void setPauseCheckTimeMor(int morTime) {
		this.pauseCheckTimeMor = morTime;
	}
	public int getPauseCheckTimeMor(){
		return pauseCheckTimeMor;
	}
	
	public void setPauseCheckTimeEve(int eveTime) {
		this.pauseCheckTimeEve = eveTime;
	}
	public int getPauseCheckTimeEve(){
		return pauseCheckTimeEve;
	}
	
}
