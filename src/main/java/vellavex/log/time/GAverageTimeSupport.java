package vellavex.log.time;

import vellavex.log.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * GAverageTimeSupport encapsulates a time calculation averaged over several samples.
 */
public class GAverageTimeSupport extends GTimeSupport
{
	private List<Long> _durations = new ArrayList<Long> ();
	private static DecimalFormat _decimalFormat = new DecimalFormat ("#.##");
	/**
	 * When true, the first endTime sample is not recorded, for example a warm-up run. The flag is
	 * cleared after that sample.
	 */
	private boolean _skipFirst = true;
	
	public GAverageTimeSupport (boolean logSampleTimes, boolean skipFirst)
	{
		setLogTimes (logSampleTimes);
		_skipFirst = skipFirst;
	}

	@Override
	public void startTime(String text)
	{
		super.startTime(text);
	}
	
	@Override
	public void endTime()
	{
		super.endTime();
		if (_skipFirst)
			_skipFirst = false;
		else
			_durations.add (getDiff ());
	}
	public void logAverageTime ()
	{
		double average = getAverageTime ();
    Log.printInfoText ("{0} took on average {1}ms ({2} samples)", getTimeText(), _decimalFormat.format(average), _durations.size ());
	}
	public double getAverageTime ()
	{
		// 0 if no duration has been recorded yet, e.g. after a single run with skipFirst set.
		return _durations.stream ().mapToLong (i -> i).average ().orElse (0);
	}
}
