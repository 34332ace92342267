// Stand-in for the platform: user aggregate of GroupbyDataSet.agg; one accumulator per group, rows fed in order.
package kd.bos.algo;

public abstract class CustomAggFunction<T> {
	private final DataType resultDataType;

	protected CustomAggFunction(String name, DataType resultDataType) {
		this.resultDataType = resultDataType;
	}

	public DataType getResultDataType() {
		return resultDataType;
	}

	public abstract T newAggValue();

	public abstract T addValue(T aggValue, Object value);

	public abstract T combineAggValue(T aggValue1, T aggValue2);

	public abstract Object getResult(T aggValue);
}
