package com.velmelor.app;

/**
 * The deps for {@link com.velmelor.app.HiltApplication}.
 */
public final class HiltApplication_ComponentTreeDeps {
}
