/*
 * Builds two lookup tables, for ColumnKind and Mode, that map a constant's ordinal to a 1-based
 * case number, where 0 means no case. Each assignment sits in its own try, so a constant missing
 * at run time leaves its slot at 0 instead of failing class initialization.
 */
package sampler.command;

final
class EnumSwitchMaps
{

    static final int modeOrdinals[];
    static final int kindOrdinals[];

    static 
    {
        // The array is sized from values(), so every ordinal has a slot; for example, if FIRST has
        // ordinal 0, slot 0 holds 1.
        kindOrdinals = new int[ColumnKind.values().length];
        try
        {
            kindOrdinals[ColumnKind.FIRST.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            kindOrdinals[ColumnKind.SECOND.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            kindOrdinals[ColumnKind.THIRD.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            kindOrdinals[ColumnKind.FOURTH.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }

        modeOrdinals = new int[Mode.values().length];
        try
        {
            modeOrdinals[Mode.FIRST.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            modeOrdinals[Mode.SECOND.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }
        try
        {
            modeOrdinals[Mode.THIRD.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
