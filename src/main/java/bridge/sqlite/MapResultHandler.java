/*
 * Adapts a parameter map into a SQL call and collects its outcome instead of sending it. Success
 * and error calls land in the inner ResultHolder. buildResultMap and buildErrorMap turn that
 * outcome into response maps, which addResultResponse and addErrorResponse append to a shared list
 * unless the call asks for no result.
 */
package bridge.sqlite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bridge.channel.PluginChannel;

public class MapResultHandler extends ResultSinkAdapter
{
    public final Map<String, Object> params;
    /**
     * This constructor flag, not a "noResult" entry in params, decides isNoResult for this
     * handler.
     */
    public final boolean noResult;
    public final ResultHolder holder = new ResultHolder();

    public MapResultHandler(Map<String, Object> params, boolean noResult)
    {
        this.params = params;
        this.noResult = noResult;
    }

    @Override
    public <T> T get(String key)
    {
        // The cast is unchecked, so a value of another type fails with a ClassCastException only
        // where the caller uses it.
        return (T)params.get(key);
    }

    @Override
    public boolean isNoResult()
    {
        return noResult;
    }

    @Override
    public ResultSink getSink()
    {
        return holder;
    }

    public String getMethod()
    {
        return (String)params.get("method");
    }

    public void reply(PluginChannel.Reply result)
    {
        // Forwards the stored error code, message and data to the reply's error callback.
        result.error(holder.code, holder.message, holder.data);
    }

    public Map<String, Object> buildResultMap()
    {
        final Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("result", holder.result);
        return resultMap;
    }

    public Map<String, Object> buildErrorMap()
    {
        final Map<String, Object> resultMap = new HashMap<>();
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", holder.code);
        errorMap.put("message", holder.message);
        errorMap.put("data", holder.data);
        // Error responses nest the three fields under "error", as in {"error": {"code": c,
        // "message": m, "data": d}}, while results sit under "result".
        resultMap.put("error", errorMap);
        return resultMap;
    }

    public void addResultResponse(List<Map<String, Object>> responses)
    {
        if(!isNoResult())
            responses.add(buildResultMap());
    }

    public void addErrorResponse(List<Map<String, Object>> responses)
    {
        if(!isNoResult())
            responses.add(buildErrorMap());
    }

    /**
     * Holds only the latest outcome; a later error or success call overwrites the matching fields.
     */
    public class ResultHolder implements ResultSink
    {
        public String code;
        public String message;
        public Object data;
        public Object result;

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails)
        {
            code = errorCode;
            message = errorMessage;
            data = errorDetails;
        }

        @Override
        public void success(Object result)
        {
            this.result = result;
        }
    }
}
