package com.evsatia.mekong.util;

public interface Function<I, O>
{
    public O call(I input);
}
