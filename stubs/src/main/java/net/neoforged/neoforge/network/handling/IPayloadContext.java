// Stand-in for NeoForge (no registry serves it): what a payload handler may do.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread, at its next tick. */
    void enqueueWork(Runnable task);
}
