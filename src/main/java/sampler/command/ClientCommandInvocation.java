package sampler.command;

/**
 * The sampler command on the client, under a name of its own so that the server's command stays
 * reachable from the same client.
 */
public final class ClientCommandInvocation extends CommandInvocation
{
    @Override
    public final
    String func_71517_b()
    {
        // Usage answers are built from this name too, e.g. "/csampler <...>".
        return "csampler";
    }
}
