/*
 * Label and integer value for one button shown by ButtonDialog.
 */
package com.solraren.common;

public class ButtonItem{
	String text;
	int value;
	public ButtonItem(String text , int value){
		this.text = text;
		this.value = value;
	}
}
