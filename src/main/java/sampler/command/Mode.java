package sampler.command;

/**
 * The three modes counted by {@link EnumSwitchMaps#modeOrdinals}.
 */
enum Mode
{
    /**
     * Declared order fixes each constant's ordinal.
     */
    FIRST,
    SECOND,
    THIRD
}
