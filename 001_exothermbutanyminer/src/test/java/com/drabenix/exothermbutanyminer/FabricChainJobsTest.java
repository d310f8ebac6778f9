package com.drabenix.exothermbutanyminer;

/** The chain jobs through the Fabric path: BlockBreakMixin, DestroyProgressMixin and the server tick mixin. */
class FabricChainJobsTest extends ChainJobs {
    @Override
    boolean fabric() {
        return true;
    }
}
