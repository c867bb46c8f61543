// Stand-in for FML's FMLCommonSetupEvent: common setup, with work queued to run after it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) { work.add(runnable); }

    /** Runs the queued work, as the loader does once every mod's setup is done. */
    public void runEnqueuedWork() { work.forEach(Runnable::run); }
}
