package com.drabenix.exothermbutanyminer;

import org.junit.jupiter.api.Test;

/** The preview outline on NeoForge (NeoVeinPreview through ExtractBlockOutlineRenderStateEvent): its own copy of the rules. */
class NeoPreviewTest {

    @Test
    void outlineIsWhatTheBreakTakes() throws Exception {
        PreviewTest.check(Game.start(false));
    }
}
