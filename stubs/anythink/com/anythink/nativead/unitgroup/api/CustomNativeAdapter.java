package com.anythink.nativead.unitgroup.api;

import com.anythink.core.api.ATBaseAdAdapter;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of a custom native adapter.
 */
public abstract class CustomNativeAdapter extends ATBaseAdAdapter {
    /** How many ads one request asks for. */
    protected int mRequestNum = 1;
}
