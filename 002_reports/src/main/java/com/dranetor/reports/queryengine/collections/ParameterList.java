package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.queryengine.QueryParameter;
import com.dranetor.reports.queryengine.SessionState;
import com.dranetor.reports.queryengine.binding.ParameterBindings;

import java.util.ArrayList;

/** The parameters (with values) passed to a command, stored procedure or query. */
public class ParameterList extends ArrayList implements ParameterBindings
{
    private static final long serialVersionUID = 1L;

    private SessionState options;

    public boolean add(QueryParameter parameter)
    {
        return super.add(parameter);
    }

    /** The parameter for the field of that name (ignoring case), or null. */
    public QueryParameter findByName(String name)
    {
        for (int i = 0; i < this.size(); i++)
        {
            QueryParameter parameter = (QueryParameter) this.get(i);
            if (name != null && name.equalsIgnoreCase(parameter.getName()))
            {
                return parameter;
            }
        }
        return null;
    }

    /** The session's logon values the parameters are passed with. */
    public void setOptions(SessionState options)
    {
        this.options = options;
    }

    public SessionState getOptions()
    {
        return this.options;
    }
}
