package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * How a formatted page is painted. A multi-pass render paints the objects of a container twice
 * before the final pass: first the background pass (both pass flags set), in which sections fill
 * their background and paint nothing else, then the foreground pass (flags cleared). A single-pass
 * render paints background and content at once.
 */
public class RenderContext {
	private final boolean multiPass;
	private final boolean finalPass;
	private boolean passFlag;
	private boolean secondPassFlag;

	/** A single-pass render. */
	public RenderContext() {
		this(false, true);
	}

	public RenderContext(boolean multiPass, boolean finalPass) {
		this.multiPass = multiPass;
		this.finalPass = finalPass;
	}

	public RenderContext(RenderContext other) {
		this.multiPass = other.multiPass;
		this.finalPass = other.finalPass;
		this.passFlag = other.passFlag;
		this.secondPassFlag = other.secondPassFlag;
	}

	public boolean hasPasses() {
		return multiPass;
	}

	public boolean isFinalPass() {
		return finalPass;
	}

	public void setPassFlag(boolean passFlag) {
		this.passFlag = passFlag;
	}

	public void setSecondPassFlag(boolean secondPassFlag) {
		this.secondPassFlag = secondPassFlag;
	}

	/** Backgrounds are filled in a single-pass render and in the background pass. */
	public boolean drawsBackground() {
		return !multiPass || passFlag;
	}

	/** In the background pass only backgrounds are painted. */
	public boolean isBackgroundOnly() {
		return multiPass && secondPassFlag;
	}
}
