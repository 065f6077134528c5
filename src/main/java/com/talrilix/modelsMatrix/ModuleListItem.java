/*
 * Holds the data for one module entry in a list: image resource, title, description, click action,
 * two colors and several flags. The three constructors build on each other, and each longer one
 * adds colors or the enabledForPosUser flag. Every field except the colors can be changed later
 * through setters. The class only stores the click action and never runs it.
 */
package com.talrilix.modelsMatrix;

public class ModuleListItem {
	private String description;
	private int imageRes;
	private String title;
	private Runnable onClickAction;
	private boolean allowMultipleClick;
	/**
	 * Both colors stay 0 when the first constructor is used.
	 */
	private int primaryColor, secondaryColor;
	private boolean enabled = true;
	private Boolean permissionGranted = null;
	/**
	 * Every item starts collapsed, and only setExpanded changes this.
	 */
	private boolean isExpanded = false;
	/**
	 * Only the longest constructor or the setter can set this to true.
	 */
	private boolean enabledForPosUser = false;

	/**
	 * Leaves primaryColor and secondaryColor at 0 and enabledForPosUser at false.
	 */
	public ModuleListItem(int imageResId, String itemTitle, String itemDescription,
						  Runnable onClickAction, boolean allowMultipleClick) {
		this.imageRes = imageResId;
		this.description = itemDescription;
		this.title = itemTitle;
		this.onClickAction = onClickAction;
		this.allowMultipleClick = allowMultipleClick;
	}

	/**
	 * Works like the shorter constructor and also sets the two colors, while enabledForPosUser
	 * stays false.
	 */
	public ModuleListItem(int imageResId, String itemTitle, String itemDescription,
						  Runnable onClickAction, boolean allowMultipleClick, int primaryColor, int secondaryColor) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.description = itemDescription;
		this.imageRes = imageResId;
		this.title = itemTitle;
		this.onClickAction = onClickAction;
		this.allowMultipleClick = allowMultipleClick;
	}

	/**
	 * The only constructor that sets every stored value, including enabledForPosUser.
	 */
	public ModuleListItem(int imageResId, String itemTitle, String itemDescription,
						  Runnable onClickAction, boolean allowMultipleClick, int primaryColor, int secondaryColor,
						  boolean enabledForPosUser) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
		this.imageRes = imageResId;
		this.title = itemTitle;
		this.description = itemDescription;
		this.onClickAction = onClickAction;
		this.allowMultipleClick = allowMultipleClick;
		this.enabledForPosUser = enabledForPosUser;
	}

	public String getDescription() {
		return this.description;
	}

	public int getImageRes() {
		return this.imageRes;
	}

	/**
	 * Returns the stored Runnable as given, which may be null if a caller passed null.
	 */
	public Runnable getOnClickAction() {
		return this.onClickAction;
	}

	public int getPrimaryColor() {
		return this.primaryColor;
	}

	public int getSecondaryColor() {
		return this.secondaryColor;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isAllowMultipleClick() {
		return this.allowMultipleClick;
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean isEnabledForPosUser() {
		return this.enabledForPosUser;
	}

	public boolean isExpanded() {
		return this.isExpanded;
	}

	public void setAllowMultipleClick(boolean allowMultipleClick) {
		this.allowMultipleClick = allowMultipleClick;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setEnabledForPosUser(boolean enabledForPosUser) {
		this.enabledForPosUser = enabledForPosUser;
	}

	/**
	 * Only this setter changes the state read by isExpanded.
	 */
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public void setImageRes(int imageRes) {
		this.imageRes = imageRes;
	}

	public void setOnClickAction(Runnable onClickAction) {
		this.onClickAction = onClickAction;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
