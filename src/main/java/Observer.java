class Observer {
	PageLoader owner;
	byte flags;
	short kind;
	short value;
	Object target;
	Object data;
	Observer next;
	static boolean g_bHaveAnEvent = false;
	
	Observer(PageLoader owner, byte flags, short kind, short value, Object target, Object data) {
		this.owner = owner;
		this.flags = flags;
		this.kind = kind;
		this.value = value;
		this.target = target;
		this.data = data;
		// Kind 6 is stored as kind 64 with flag 0x20, so it acts as a fallback handler for 64.
		if (this.kind == 6) {
			this.kind = 64;
			this.flags = (byte)(this.flags | 0x20);
		}
	}
	
	// Flag 1 also matches the paired event (kind ^ 1) with the inverted value;
	// flag 0x20 fires only if no other handler fired for this event.
	public void handle(int kind, Group target, Object data) {
		int v;
		if (this.kind == kind) {
			v = this.value;
		} else if (((this.flags & 1) != 0) && this.kind == (kind ^ 1)) {
			v = this.value ^ 1;
		} else {
			return;
		}
		// The flag is static and shared by all handlers, so callers must clear it before each
		// dispatch round.
		if (g_bHaveAnEvent && ((this.flags & 0x20) != 0)) {
			return;
		}
		this.owner.handleAction(v, this.target != null ? this.target : target, data != null ? data : this.data);
		g_bHaveAnEvent = true;
	}
}
