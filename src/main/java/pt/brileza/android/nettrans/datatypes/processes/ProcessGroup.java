/*
 * A named collection of MyProcess items with a ProcessType. It wraps a list and offers indexed
 * access, a size and appending.
 */
package pt.brileza.android.nettrans.datatypes.processes;

import java.util.ArrayList;

public class ProcessGroup {

	private String name;
	private ProcessType type;
	private ArrayList<MyProcess> processes;

	public ProcessGroup(String name, ProcessType type, ArrayList<MyProcess> processes) {
		this.name = name;
		this.type = type;
		// A null list becomes a new empty one, so later size, get and add calls need no null
		// check. A non-null list is kept as passed, so changes also show in the caller's list.
		if (processes == null) {
			this.processes = new ArrayList<MyProcess>();
		} else {
			this.processes = processes;
		}
	}

	public String getName() {
		return name;
	}

	public ArrayList<MyProcess> getProcesses() {
		return processes;
	}

	public MyProcess getProcessFromList(int position) {
		// Throws IndexOutOfBoundsException for a position below 0 or at or beyond
		// getProcessesSize().
		return processes.get(position);
	}

	public int getProcessesSize() {
		return processes.size();
	}

	public ProcessType getType() {
		return type;
	}

	public void add(MyProcess process) {
		processes.add(process);
	}
}
