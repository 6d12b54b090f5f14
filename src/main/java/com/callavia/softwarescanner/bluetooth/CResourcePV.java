package com.callavia.softwarescanner.bluetooth;

//Resource P V机制
final class CResourcePV {
	private int iCount = 0;

	CResourcePV(int iResourceCount) {
		this.iCount = iResourceCount;
	}

	// true when all resources are used up
	public boolean isExist() {
		synchronized (this) {
			if (0 == iCount) {
				return true;
			} else {
				return false;
			}
		}
	}

	// /p
	boolean seizeRes() {
		synchronized (this) {
			if (iCount > 0) {
				iCount--;
				return true;
			}
			return false;
		}
	}

	// /v
	void revert() {
		synchronized (this) {
			++iCount;
		}
	}

}
