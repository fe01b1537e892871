/*
 * Lazily created single shared holder for the battery level callers last set, starting at 1.0f
 * until the first update.
 */
package com.renroro.app.reader.utils;

public class SystemState {

    private float m_power = 1.0f;
    
    private static SystemState instance = null;
    
    public static SystemState getInstance(){
    	if(instance == null){
    		instance = new SystemState();
    	}
    	return instance;
    }
    
    /**
     * 取得当前电池电量
     */
    public float getCurrentPower(){
    	return m_power;
    }
    
    /**
     * 设置电池电量
     */
    public void setCurrentPower(float p){
    	m_power = p;
    }
}
