// Stand-in for blaze3d's VertexConsumer: where a render type's vertices go (the stand-in records shapes instead).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {}
