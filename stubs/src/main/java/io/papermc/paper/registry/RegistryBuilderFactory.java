/*
 * Stand-in for Paper's io.papermc.paper.registry.RegistryBuilderFactory: hands out the builder to fill.
 */
package io.papermc.paper.registry;

public final class RegistryBuilderFactory<T, B> {

    private final B builder;

    public RegistryBuilderFactory(B builder) {
        this.builder = builder;
    }

    /** The builder, with no values set yet. */
    public B empty() {
        return builder;
    }
}
