package sampler.command;

/**
 * The four kinds counted by {@link EnumSwitchMaps#kindOrdinals}.
 */
enum ColumnKind
{
    /**
     * Declared order fixes each constant's ordinal.
     */
    FIRST,
    SECOND,
    THIRD,
    FOURTH
}
