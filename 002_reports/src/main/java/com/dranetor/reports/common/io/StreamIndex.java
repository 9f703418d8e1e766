package com.dranetor.reports.common.io;

/**
 * A saved index: the range [start, start + size) of a stored stream (found by its id), with the
 * number of entries it holds and the name of the working stream it is copied into.
 */
public class StreamIndex
{
    private int id;
    private String name;
    private int count;
    private int start;
    private int size;

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getCount()
    {
        return this.count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getStart()
    {
        return this.start;
    }

    public void setStart(int start)
    {
        this.start = start;
    }

    /** The size of the range in bytes. */
    public int getSize()
    {
        return this.size;
    }

    public void setMaxSize(int size)
    {
        this.size = size;
    }

    /** Where the range ends (exclusive). */
    public int getEnd()
    {
        return this.start + this.size;
    }
}
