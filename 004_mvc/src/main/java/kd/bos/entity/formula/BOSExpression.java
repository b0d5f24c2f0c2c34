/*
 * Parses an expression once: toJexl rewrites the platform's syntax into JEXL, the shared engine
 * compiles it, and the field paths the script reads are collected so evaluation can fill them in.
 * A parse failure is kept as a message instead of being thrown, and the script then stays null.
 */
package kd.bos.entity.formula;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.introspection.JexlPermissions;

/**
 * A parsed expression of the platform's language: fields by key ("qty", "entry.qty",
 * "basedata.name"), literals, "=" or "==", "<>" or "!=", and/or/not in any case, + - * /, and the
 * functions of a function library. The evaluation is done by JEXL.
 */
public class BOSExpression {

	/**
	 * One engine serves every expression; safe(true) makes navigation through a null yield null,
	 * and silent(false) lets errors surface as JexlException.
	 */
	static final JexlEngine ENGINE = new JexlBuilder().permissions(JexlPermissions.UNRESTRICTED).strict(false)
			.silent(false).safe(true).create();
	private final String expr;
	private JexlScript script;
	private String errMessage;
	/**
	 * Insertion-ordered and duplicate-free, so a field read twice is listed once, in first-seen
	 * order.
	 */
	private final Set<String> vars = new LinkedHashSet<>();

	public BOSExpression(String expr) {
		this.expr = expr;
		try {
			script = ENGINE.createScript(toJexl(expr));
			for (List<String> var : script.getVariables()) {
				vars.add(String.join(".", var));
			}
		} catch (JexlException e) {
			errMessage = e.getMessage();
		}
	}

	public String getExpr() {
		return expr;
	}

	public boolean isError() {
		return errMessage != null;
	}

	public String getErrMessage() {
		return errMessage;
	}

	/** The field keys the expression reads. */
	public Set<String> getVars() {
		return vars;
	}

	JexlScript getScript() {
		return script;
	}

	/**
	 * Copies quoted text untouched, up to the end if the quote is unclosed, turns <> into != and a
	 * lone = into ==, and lowercases and/or/not/null/true/false, keeping dotted names whole.
	 * Example: Qty = 1 AND x <> 'a=b' becomes Qty == 1 and x != 'a=b', while >=, == and =~ pass
	 * through.
	 */
	private static String toJexl(String expr) {
		StringBuilder sb = new StringBuilder();
		int n = expr.length();
		for (int i = 0; i < n; i++) {
			char c = expr.charAt(i);
			if (c == '\'' || c == '"') {
				int end = expr.indexOf(c, i + 1);
				end = end < 0 ? n - 1 : end;
				sb.append(expr, i, end + 1);
				i = end;
			} else if (c == '<' && i + 1 < n && expr.charAt(i + 1) == '>') {
				sb.append("!=");
				i++;
			} else if (c == '=' && (i == 0 || "=!<>".indexOf(expr.charAt(i - 1)) < 0)
					&& (i + 1 == n || "=~".indexOf(expr.charAt(i + 1)) < 0)) {
				sb.append("==");
			} else if (Character.isJavaIdentifierStart(c)) {
				int end = i + 1;
				while (end < n && (Character.isJavaIdentifierPart(expr.charAt(end)) || expr.charAt(end) == '.')) {
					end++;
				}
				String word = expr.substring(i, end);
				sb.append(word.matches("(?i)and|or|not|null|true|false") ? word.toLowerCase() : word);
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
