package com.drabenix.exothermbutanyminer;

/** The chain jobs through the NeoForge path: AnyminerNeoForgeMain's break, break speed and server tick listeners. */
class NeoChainJobsTest extends ChainJobs {
    @Override
    boolean fabric() {
        return false;
    }
}
