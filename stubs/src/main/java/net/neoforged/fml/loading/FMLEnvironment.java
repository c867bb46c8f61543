// Stand-in for FML's FMLEnvironment: the side this game runs as (the stand-in host is a client with an integrated server).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
