package com.dranetor.reports.totaller.crosstab;

import java.util.ArrayList;
import java.util.List;

/** A header level of a cross-tab layout: its branches in order, at a depth of the header tree. */
public class TreeLevel {
	private final int depth;
	private final List branches = new ArrayList();

	public TreeLevel(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return depth;
	}

	public void addBranch(TreeBranch branch) {
		branches.add(branch);
	}

	public int groupCount() {
		return branches.size();
	}

	public TreeBranch nodeAt(int index) {
		return (TreeBranch) branches.get(index);
	}
}
