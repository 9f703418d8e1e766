package com.dranetor.undomanager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the changes done, in order. While it does not accept undo actions (for example while a
 * document replays state it was given), the changes done are not recorded.
 */
public class UndoManager implements IUndoManager {
	private final List<IUndoUnit> units = new ArrayList<IUndoUnit>();
	private boolean accepting = true;

	public void add(IUndoUnit unit) {
		if (accepting) {
			units.add(unit);
		}
	}

	public void discardFrom(Object unit) {
		int from = unit == null ? 0 : units.indexOf(unit);
		if (from >= 0) {
			units.subList(from, units.size()).clear();
		}
	}

	public void StartAcceptingUndoActions() {
		accepting = true;
	}

	public void StopAcceptingUndoActions() {
		accepting = false;
	}
}
