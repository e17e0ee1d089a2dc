package sampler.command;

/**
 * Lookup tables giving each enum constant a case number from 1 up. 0 marks a constant missing at
 * runtime.
 */
final
class EnumSwitchMaps
{

    static final int modeOrdinals[];
    static final int kindOrdinals[];

    static 
    {
        kindOrdinals = new int[ColumnKind.values().length];
        // Each try keeps going when a constant is absent and leaves its slot at 0.
        try
        {
            int first = ColumnKind.FIRST.ordinal();
            kindOrdinals[0] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror) { }
        try
        {
            int second = ColumnKind.SECOND.ordinal();
            kindOrdinals[1] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror1) { }
        try
        {
            int third = ColumnKind.THIRD.ordinal();
            kindOrdinals[2] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror2) { }
        try
        {
            int fourth = ColumnKind.FOURTH.ordinal();
            kindOrdinals[3] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror3) { }

        // Indexed by ordinal(), with values 1 to 3.
        modeOrdinals = new int[Mode.values().length];
        try
        {
            modeOrdinals[Mode.FIRST.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror4) { }
        try
        {
            modeOrdinals[Mode.SECOND.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror5) { }
        try
        {
            modeOrdinals[Mode.THIRD.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror6) { }
    }
}
