package kd.bos.entity.formula;

import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.MapContext;

/**
 * Evaluates a parsed expression on the row of a context.
 */
public class CalcExprParser {

	/**
	 * @param funcLib an object whose public methods the expression may call as functions, or null
	 */
	public static Object getExpressionValue(BOSExpression expr, ExpressionContext context, Object funcLib) {
		FuncContext jc = new FuncContext(funcLib);
		for (String var : expr.getVars()) {
			jc.set(var, context.getRowDataModel().getValue(var));
		}
		return expr.getScript().execute(jc);
	}

	private static class FuncContext extends MapContext implements JexlContext.NamespaceResolver {
		private final Object funcLib;

		FuncContext(Object funcLib) {
			this.funcLib = funcLib;
		}

		@Override
		public Object resolveNamespace(String name) {
			return name == null ? funcLib : null;
		}
	}
}
