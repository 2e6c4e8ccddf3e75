/*
 * Serializable value object for one text element's styling. Editors read and mutate it in place,
 * and the whole object travels through Intents and saved element data. Unset values are marked by
 * 0, an empty string or null depending on the field, and each reader applies its own fallback.
 */
package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文字组件的数据：文本、字体样式、对齐、字号、行距、颜色，边框（宽、圆角、颜色、透明度、线型）和整体（填充色、透明度）。
 * 放在 Intent 里传给 TextEditActivity，也随 ElementInfo 一起序列化。
 */
public class TextData implements Serializable {

	/**
	 * Fixed, so objects serialized earlier still deserialize after compatible field changes;
	 * changing it breaks reading them.
	 */
	private static final long serialVersionUID = 1L;

	/** 文本内容 */
	private String text = "";
	/** 字体样式：1 粗体，2 删除线，3 斜体，4 下划线 */
	private ArrayList<Integer> list = new ArrayList<Integer>();
	/** 对齐：Gravity.LEFT / CENTER / RIGHT，0 表示未设置（按左对齐） */
	private int gravity;
	/** 字号，0 表示未设置 */
	private int textSize;
	/** 行距倍数，0 表示未设置 */
	private float lineHeight;
	/** 文字颜色 #rrggbb，空串表示未设置 */
	private String textColor = "";
	/** 文字背景色 #rrggbb */
	private String textBgColor;
	/** 边框宽度 */
	private float borderW;
	/** 边框圆角 */
	private float borderArc;
	/** 边框颜色 #rrggbb，null 表示没有选过 */
	private String borderColor;
	/** 边框透明度 0..255，0 表示未设置 */
	private int borderTran;
	/** 边框线型：1 实线，2 长虚线，3 短虚线（点线） */
	private int borderStyle;
	/** 整体填充色 */
	private String wholeColor;
	/** 整体透明度 0..255 */
	private int wholeTran;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Returns the live list; TextStyleFragment adds and removes codes on it directly, and no
	 * setter call follows those edits.
	 */
	public ArrayList<Integer> getList() {
		return list;
	}

	public void setList(ArrayList<Integer> list) {
		this.list = list;
	}

	/** 加一种字体样式（读入课件时用），已有的不重复加 */
	public void setTextType(int textType) {
		if (!list.contains(textType)) {
			list.add(textType);
		}
	}

	public int getGravity() {
		return gravity;
	}

	/**
	 * Stores the raw Gravity constant, which refreshViews compares exactly with LEFT, CENTER and
	 * RIGHT.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public float getLineHeight() {
		return lineHeight;
	}

	public void setLineHeight(float lineHeight) {
		this.lineHeight = lineHeight;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	/**
	 * Defaults to null while textColor defaults to empty, so readers test both null and empty, as
	 * applyStyles does.
	 */
	public String getTextBgColor() {
		return textBgColor;
	}

	public void setTextBgColor(String textBgColor) {
		this.textBgColor = textBgColor;
	}

	public float getBorderW() {
		return borderW;
	}

	public void setBorderW(float borderW) {
		this.borderW = borderW;
	}

	public float getBorderArc() {
		return borderArc;
	}

	public void setBorderArc(float borderArc) {
		this.borderArc = borderArc;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}

	public int getBorderTran() {
		return borderTran;
	}

	public void setBorderTran(int borderTran) {
		this.borderTran = borderTran;
	}

	public int getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(int borderStyle) {
		this.borderStyle = borderStyle;
	}

	public String getWholeColor() {
		return wholeColor;
	}

	public void setWholeColor(String wholeColor) {
		this.wholeColor = wholeColor;
	}

	public int getWholeTran() {
		return wholeTran;
	}

	public void setWholeTran(int wholeTran) {
		this.wholeTran = wholeTran;
	}
}
