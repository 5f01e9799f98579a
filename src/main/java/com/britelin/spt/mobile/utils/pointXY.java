package com.britelin.spt.mobile.utils;

/**
 * Mutable two-value point whose constructor stores longitude in x and latitude in y.
 */
public class pointXY {
	private double x = 0;
	private double y = 0;
	
	public pointXY(){
	}
	
	public pointXY(double lon, double lat){
		this.x = lon;
		this.y = lat;
	}
	
	public double getX(){
		return x;
	}
	
	public double getY(){
		return y;
	}
	
	public void setX(double NewVal){
		x = NewVal;
	}
	
	public void setY(double NewVal){
		y = NewVal;
	}
	
	/**
	 * Unparsable or null text sets 0.0; e.g. "abc" gives 0.0 instead of throwing.
	 */
	public void setX(String NewVal){
		try{
			x = Double.parseDouble(NewVal);
		}catch(Exception ex){
			x = 0.0;
		}
		
	}
	
	public void setY(String NewVal){
		try{
			y = Double.parseDouble(NewVal);
		}catch(Exception ex){
			y = 0.0;
		}
	}
}
