# Stand-in for the S engine's menu library: the regression,
# ANOVA and tree models of the Statistics menu, fitted with R's function of that purpose on the
# dialog's data, formula, weights and subset (evaluated within the data, as R's fitting functions do).

menuLm <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun("lm", sys.call(), parent.frame(), c("formula", "data", "weights", "subset"),
                    list(na.action = .menuNa(a)))
    .menuPrintFit(fit, a)
    invisible(fit)
}

# x, or y when x is NULL (an argument the dialog did not send).
.menuOr <- function(x, y) if (is.null(x)) y else x

# a as an environment with the named flags turned off (for plots or tables done otherwise here).
.menuWithout <- function(a, flags)
{
    b <- as.environment(as.list(a, all.names = TRUE))
    for (f in flags) assign(f, FALSE, envir = b)
    b
}

# predict(fit, ...) on nd, or on the fit's own data when the dialog gave no new data.
.menuNd <- function(fit, nd, ...)
    if (is.null(nd)) predict(fit, ...) else predict(fit, nd, ...)

# The Predict page: pred(newdata) gives list(fit, se.fit, lower, upper), saved in predobj.name as
# predict.p, se.p and ci.p ask.
.menuPredictSave <- function(a, pred)
{
    if (!isTRUE(a$predict.p) && !isTRUE(a$se.p) && !isTRUE(a$ci.p)) return(invisible(NULL))
    p <- pred(a$newdata)
    ci <- isTRUE(a$ci.p)
    .menuSave(a$predobj.name, list(fit = if (isTRUE(a$predict.p)) p$fit, se.fit = if (isTRUE(a$se.p)) p$se.fit,
                                   lower = if (ci) p$lower, upper = if (ci) p$upper))
}

# The family call of the dialog's family, link and variance, e.g. binomial(link = "probit"); family
# and link come unquoted (link = 1/mu^2), so they are read from the call unevaluated.
.menuFamily <- function(call, family = deparse(call$family), variance = NULL)
{
    args <- if (!is.null(call$link)) list(link = deparse(call$link))
    if (family == "quasi") args$variance <- variance
    as.call(c(as.name(family), args))
}

# The arguments of a GLM/GAM dialog's call, without its unquoted family and link.
.menuGlmArgs <- function(call, envir)
    as.environment(.menuArgs(call[!names(call) %in% c("family", "link")], envir))

# Fitted values and the working, Pearson, deviance and response residuals the Results page asks for.
.menuGlmSaved <- function(fit, a)
{
    v <- list(fit = if (isTRUE(a$save.fit.p)) fitted(fit))
    for (t in c("working", "pearson", "deviance", "response"))
        if (isTRUE(a[[paste0("save.resid.", t, ".p")]])) v[[paste0("residuals.", t)]] <- residuals(fit, t)
    v
}

# glm of the dialog's family (family NULL: the call's own family, link and variance).
.menuGlmFit <- function(call, envir, family = NULL)
{
    a <- .menuGlmArgs(call, envir)
    fam <- if (is.null(family)) .menuFamily(call, variance = a$variance) else .menuFamily(call, family)
    fit <- .menuRun("glm", call, envir, c("formula", "data", "weights", "subset", "maxit", "epsilon", "trace"),
                    list(family = fam, na.action = .menuNa(a)))
    .menuPrintFit(fit, a)
    .menuPlotFit(fit, a)
    .menuSave(a$save.name, .menuGlmSaved(fit, a))
    .menuPredictSave(a, function(nd) .menuNd(fit, nd, type = a$predict.type, se.fit = TRUE))
    invisible(fit)
}

menuGlm <- function(...) .menuGlmFit(sys.call(), parent.frame())

menuBinomialGlm <- function(...) .menuGlmFit(sys.call(), parent.frame(), "binomial")

menuPoissonGlm <- function(...) .menuGlmFit(sys.call(), parent.frame(), "poisson")

menuProbitGlm <- function(...) .menuGlmFit(sys.call(), parent.frame(), "binomial")

# The S smooth terms of a gam formula as mgcv's: lo(x, span = ...) and s(x) become s(x), s(x, df)
# a fixed-df s(x, k = df + 1, fx = TRUE); mgcv's own arguments (k, bs, by ...) are kept.
.menuGamTerms <- function(e)
{
    if (!is.call(e)) return(e)
    if (identical(e[[1L]], as.name("s")) || identical(e[[1L]], as.name("lo"))) {
        args <- as.list(e)[-1L]
        nm <- if (is.null(names(args))) rep("", length(args)) else names(args)
        df <- if ("df" %in% nm) args$df else Filter(is.numeric, args[nm == ""])[1L][[1L]]
        keep <- args[!nm %in% c("df", "span", "degree") & !(nm == "" & vapply(args, is.numeric, NA))]
        return(as.call(c(as.name("s"), keep, if (!is.null(df)) list(k = df + 1, fx = TRUE))))
    }
    as.call(lapply(as.list(e), .menuGamTerms))
}

menuGam <- function(...)
{
    call <- sys.call()
    a <- .menuGlmArgs(call, parent.frame())
    f <- a$formula
    env <- new.env(parent = environment(f))
    env$s <- mgcv::s
    f <- as.formula(.menuGamTerms(f), env = env)
    fit <- .menuRun(quote(mgcv::gam), call, parent.frame(), c("data", "weights", "subset"),
                    list(formula = f, family = .menuFamily(call, variance = a$variance), na.action = .menuNa(a),
                         control = Filter(Negate(is.null), list(maxit = a$maxit, epsilon = a$epsilon,
                                                                trace = isTRUE(a$trace)))))
    .menuPrintFit(fit, a)
    .menuPlotFit(fit, .menuWithout(a, c("plotPartialResid.p", "plotPartialFit.p")))
    if (isTRUE(a$plotPartialResid.p) || isTRUE(a$plotPartialFit.p))
        plot(fit, residuals = isTRUE(a$plotPartialResid.p), rug = isTRUE(a$rugplotPartialResid.p),
             se = isTRUE(a$plotPartialFit.p), all.terms = TRUE, scale = if (isFALSE(a$scalePartialResid.p)) 0 else -1)
    .menuSave(a$save.name, .menuGlmSaved(fit, a))
    .menuPredictSave(a, function(nd) .menuNd(fit, nd, type = a$predict.type, se.fit = TRUE))
    invisible(fit)
}

menuLoess <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    ctl <- as.call(c(quote(loess.control),
                     Filter(length, list(surface = a$surface, cell = a$cell, iterations = a$iterations))))
    opt <- list(na.action = .menuNa(a), family = a$family, normalize = !isFALSE(a$normalize),
                span = if (is.null(a$enp.target)) a$span, enp.target = a$enp.target,
                parametric = .menuCols(a$cond.parametric), drop.square = .menuCols(a$drop.quad), control = ctl)
    fit <- .menuRun("loess", sys.call(), parent.frame(), c("formula", "data", "weights", "subset"),
                    Filter(length, opt))
    f <- setNames(fitted(fit), names(residuals(fit)))
    if (isTRUE(a$print.object.p)) print(summary(fit))
    .menuPlotFit(structure(list(fitted.values = f, residuals = residuals(fit)), class = "lm"), a)
    if (isTRUE(a$plotCoplot.p)) {
        x <- fit$x
        if (ncol(x) == 1L) {
            o <- order(x[, 1L])
            plot(x[o, 1L], fit$y[o], xlab = colnames(x), ylab = "Response")
            lines(x[o, 1L], f[o])
        }
        else coplot(r ~ x1 | x2, data.frame(r = residuals(fit), x1 = x[, 1L], x2 = x[, 2L]), panel = panel.smooth,
                    xlab = c(colnames(x)[1L], colnames(x)[2L]), ylab = "Residuals")
    }
    .menuSave(a$save.results, list(fit = if (isTRUE(a$save.fitted.p)) f,
                                   residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    .menuPredictSave(a, function(nd) .menuNd(fit, nd, se = TRUE))
    invisible(fit)
}

# Stepwise lm between formula (upper) and formula.lower, starting from the upper model (from the
# lower one when stepping forward).
menuStep <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    dir <- .menuOr(a$direction, "both")
    start <- if (dir == "forward" && !is.null(a$formula.lower)) c(formula.lower = "formula") else "formula"
    fit <- .menuRun("lm", sys.call(), parent.frame(), c(start, "data", "weights"), list(na.action = .menuNa(a)))
    lower <- .menuOr(a$formula.lower, ~1)
    fit <- step(fit, scope = list(lower = lower, upper = a$formula), direction = dir, trace = isTRUE(a$trace.p))
    cat(attr(fit$anova, "heading"), sep = "\n")
    print(fit$anova)
    .menuPrintFit(fit, a)
    invisible(fit)
}

# Critical point of the simultaneous intervals of glht g by the dialog's method: single-step (Tukey,
# Dunnett, Simulation), Bonferroni, Sidak, Scheffe or Fisher's LSD; Best takes the smallest.
.menuMcCrit <- function(g, method, level, sided, error.type, rank)
{
    k <- nrow(g$linfct)
    df <- if (g$df > 0) g$df else Inf
    alpha <- 1 - level
    if (identical(error.type, "comparison-wise") || method == "Fisher.lsd") return(qt(1 - alpha / sided, df))
    crit <- c(single = abs(attr(confint(g, level = level)$confint, "calpha")),
              Bonferroni = qt(1 - alpha / (sided * k), df), Sidak = qt(1 - (1 - level^(1 / k)) / sided, df),
              Scheffe = sqrt(rank * qf(level, rank, df)))
    if (method %in% c("Best", "Best.fast")) min(crit)
    else if (method %in% names(crit)) crit[[method]] else crit[["single"]]
}

# Multiple comparisons of the levels of focus in fit (lm/aov) with multcomp::glht: all pairs (mca) or
# each against the control level (mcc), simultaneous intervals by method; printed and plotted.
.menuMc <- function(fit, focus, comparisons, control, method, level, bounds, error.type, lmat, crit, rank,
                    print.p, plot.p)
{
    n <- table(model.frame(fit)[[focus]])
    mcc <- identical(comparisons, "mcc")
    K <- if (!is.null(lmat)) lmat else if (mcc) multcomp::contrMat(n, "Dunnett", base = match(control, names(n), 1L))
         else multcomp::contrMat(n, "Tukey")
    alt <- switch(.menuOr(bounds, "upper.and.lower"), lower = "greater", upper = "less", "two.sided")
    lin <- if (is.null(lmat) && !mcc) "Tukey" else K
    g <- multcomp::glht(fit, linfct = do.call(multcomp::mcp, setNames(list(lin), focus)), alternative = alt)
    level <- .menuNum(level, 0.95)
    method <- .menuOr(method, "Best.fast")
    error.type <- .menuOr(error.type, "family-wise")
    if (is.null(crit)) crit <- .menuMcCrit(g, method, level, if (alt == "two.sided") 2 else 1, error.type,
                                           .menuNum(rank, qr(K)$rank))
    ci <- confint(g, level = level, calpha = if (alt == "greater") -abs(crit) else crit)
    if (print.p) {
        cat(sprintf("%g%% %s intervals for the levels of %s, method %s, critical point %.4f\n",
                    100 * level, error.type, focus, method, crit))
        print(ci)
    }
    if (plot.p) plot(ci, xlab = focus)
    invisible(ci)
}

# The aov printouts of the Results page (ANOVA, Random Effects ANOVA).
.menuAovPrint <- function(fit, a)
{
    if (isTRUE(a$coef.p)) print(coef(fit))
    if (isTRUE(a$dummy.coef.p)) print(dummy.coef(fit))
    if (isTRUE(a$means.p)) print(model.tables(fit, "means"))
}

menuAov <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun("aov", sys.call(), parent.frame(), c("formula", "data", "weights", "subset", "contrasts"),
                    list(na.action = .menuNa(a)))
    if (isTRUE(a$print.object.p)) print(fit)
    if (isTRUE(a$sequentialSS.p)) print(summary(fit))
    if (isTRUE(a$partialSS.p)) print(drop1(fit, ~ ., test = "F"))
    .menuAovPrint(fit, a)
    .menuPlotFit(fit, a)
    .menuSave(a$save.results, list(fit = if (isTRUE(a$save.fitted.p)) fitted(fit),
                                   residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    if (!is.null(a$mcFocus) && !identical(a$mcComparisons, "none") && (isTRUE(a$mcPrint.p) || isTRUE(a$mcPlot.p))) {
        mc <- .menuMc(fit, a$mcFocus, a$mcComparisons, a$mcControl, a$mcMethod, a$mcConf.level, a$mcBounds,
                      a$mcError.type, a$mcLmat, .menuNum(a$mcCrit.point), a$mcSrank, isTRUE(a$mcPrint.p),
                      isTRUE(a$mcPlot.p))
        if (!is.null(a$mcSaveObj)) assign(a$mcSaveObj, mc, envir = globalenv())
    }
    invisible(fit)
}

# Variance components of an aov with all terms random, by the method of moments: term t's expected
# sequential mean square is s2 + sum over u of K[t, u] v[u], K[t, u] = tr(Z_u' (H_t - H_(t-1)) Z_u) / df_t,
# H_t projecting on the first t terms and Z_u the indicators of term u's cells.
.menuVarComp <- function(fit)
{
    X <- model.matrix(fit)
    asgn <- attr(X, "assign")
    mf <- model.frame(fit)
    fac <- attr(terms(fit), "factors")
    tab <- anova(fit)
    labs <- colnames(fac)
    Z <- lapply(seq_along(labs), function(u) {
        v <- rownames(fac)[fac[, u] > 0]
        if (any(vapply(mf[v], is.numeric, NA))) X[, asgn == u, drop = FALSE]
        else model.matrix(~ 0 + f, data.frame(f = interaction(mf[v], drop = TRUE)))
    })
    tr <- matrix(vapply(0:length(labs), function(t) {
        q <- qr(X[, asgn <= t, drop = FALSE])
        vapply(Z, function(z) sum(qr.qty(q, z)[seq_len(q$rank), , drop = FALSE]^2), 0)
    }, numeric(length(labs))), ncol = length(labs), byrow = TRUE)
    K <- matrix(diff(tr) / tab[labs, "Df"], length(labs), dimnames = list(labs, labs))
    s2 <- tab["Residuals", "Mean Sq"]
    list(coefficients = K, components = c(setNames(solve(K, tab[labs, "Mean Sq"] - s2), labs), Residuals = s2))
}

menuRaov <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun("aov", sys.call(), parent.frame(), c("formula", "data", "weights", "subset", "contrasts"),
                    list(na.action = .menuNa(a)))
    fit$var.components <- .menuVarComp(fit)
    if (isTRUE(a$print.object.p)) {
        print(fit)
        cat("\nVariance components (method of moments):\n")
        print(fit$var.components$components)
    }
    if (isTRUE(a$anova.p)) {
        print(summary(fit))
        cat("\nCoefficients of the variance components in the expected mean squares",
            "(plus the residual variance):\n")
        print(fit$var.components$coefficients)
    }
    .menuAovPrint(fit, a)
    .menuPlotFit(fit, a)
    .menuSave(a$save.results, list(fit = if (isTRUE(a$save.fitted.p)) fitted(fit),
                                   residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    invisible(fit)
}

menuManova <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun("manova", sys.call(), parent.frame(), c("formula", "data", "weights", "subset", "contrasts"),
                    list(na.action = .menuNa(a)))
    if (isTRUE(a$print.object.p)) print(fit)
    if (isTRUE(a$anova.p)) {
        test <- c(pillai = "Pillai", wilks = "Wilks", "hotelling-lawley" = "Hotelling-Lawley", roy = "Roy")
        print(summary(fit, test = test[[.menuOr(a$test, "pillai")]]))
    }
    .menuAovPrint(fit, a)
    .menuSave(a$save.results, list(fit = if (isTRUE(a$save.fitted.p)) fitted(fit),
                                   residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    invisible(fit)
}

# anova of the fitted models in objectslist (the dialog's own expressions, so the models keep their
# names), with the test the Test Statistic buttons chose.
menuAnova <- function(...)
{
    call <- sys.call()
    a <- as.environment(.menuArgs(call, parent.frame()))
    objs <- as.list(call$objectslist)[-1L]
    test <- c(f.test = "F", chi.test = "Chisq", cp.test = "Cp", rn2.test = "Wald", tau.test = "Deviance")
    test <- test[vapply(names(test), function(n) isTRUE(a[[n]]), NA)]
    if (length(test) && !inherits(a$objectslist[[1L]], c("loess", "lme", "gls")))
        objs$test <- unname(test[1L])
    res <- eval(as.call(c(quote(anova), objs)), parent.frame())
    if (!isFALSE(a$print.p)) print(res)
    invisible(res)
}

menuMulticomp <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    .menuMc(a$x, a$focus, a$comparisons, a$control, a$method, a$conf.level, a$bounds, a$error.type, a$lmat,
            .menuNum(a$crit.point), a$Srank, !isFALSE(a$print.p), !isFALSE(a$plot))
}

menuNls <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    ctl <- as.call(list(quote(nls.control), maxiter = .menuNum(a$maxit, 50), tol = .menuNum(a$tolerance, 1e-5),
                        minFactor = .menuNum(a$minscale, 1 / 1024)))
    fit <- .menuRun("nls", sys.call(), parent.frame(), c("formula", "data", "start", "trace"),
                    c(list(control = ctl), if (isTRUE(a$plinear.p)) list(algorithm = "plinear")))
    .menuPrintFit(fit, a)
    .menuSave(a$save.name, list(fit = if (isTRUE(a$save.fit.p)) fitted(fit),
                                residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    .menuPredictSave(a, function(nd)
        .menuNlsPredict(fit, if (is.null(nd)) a$data else nd, .menuNum(a$conf.level, 0.95)))
    invisible(fit)
}

# Predictions of an nls fit on nd, with delta-method standard errors and confidence limits.
.menuNlsPredict <- function(fit, nd, level)
{
    p <- coef(fit)
    f <- function(p) eval(formula(fit)[[3L]], c(as.list(nd), as.list(p)), environment(formula(fit)))
    y <- f(p)
    J <- vapply(seq_along(p), function(j) {
        h <- 1e-6 * max(abs(p[j]), 1e-3)
        (f(replace(p, j, p[j] + h)) - y) / h
    }, y)
    se <- sqrt(rowSums((J %*% vcov(fit)) * J))
    q <- qt((1 + level) / 2, df.residual(fit))
    names(y) <- names(se) <- rownames(nd)
    list(fit = y, se.fit = se, lower = y - q * se, upper = y + q * se)
}

menuLtsreg <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun(quote(MASS::lqs), sys.call(), parent.frame(), c("formula", "data", "subset", quan = "quantile"),
                    list(na.action = .menuNa(a), method = "lts"))
    r <- residuals(fit)
    w <- as.numeric(abs(r / fit$scale[1L]) <= 2.5)
    if (isTRUE(a$print.short.p) || isTRUE(a$print.long.p)) print(fit)
    if (isTRUE(a$print.long.p)) {
        cat("Residuals:\n")
        print(summary(r))
        cat(sprintf("%d observations, %d with weight 0 (|residual| > 2.5 scale)\n", length(r), sum(w == 0)))
    }
    .menuPlotFit(fit, a)
    id <- function(x, y) {
        i <- order(-abs(r))[seq_len(min(.menuNum(a$id.n, 0), length(r)))]
        text(x[i], y[i], names(r)[i], pos = 4, cex = 0.8)
    }
    s <- r / fit$scale[1L]
    if (isTRUE(a$plotResidVsIndex.p)) {
        plot(s, xlab = "Index", ylab = "Standardized Residuals")
        abline(h = c(-2.5, 2.5), lty = 3); id(seq_along(s), s)
    }
    if (isTRUE(a$plotResidVsDist.p)) {
        X <- model.matrix(terms(fit), model.frame(fit))
        X <- X[, colnames(X) != "(Intercept)", drop = FALSE]
        cv <- MASS::cov.rob(X)
        d <- sqrt(mahalanobis(X, cv$center, cv$cov))
        plot(d, s, xlab = "Robust Distances", ylab = "Standardized Residuals")
        abline(h = c(-2.5, 2.5), v = sqrt(qchisq(0.975, ncol(X))), lty = 3); id(d, s)
    }
    .menuSave(a$save.name, list(fit = if (isTRUE(a$save.fit.p)) fitted(fit),
                                residuals = if (isTRUE(a$save.resid.p)) r,
                                weights = if (isTRUE(a$save.weights.p)) setNames(w, names(r))))
    invisible(fit)
}

# Robust Wald tests of each term of an lmrob fit (anova.lmrob has none for a single model).
.menuRobWald <- function(fit)
{
    asgn <- attr(model.matrix(fit), "assign")
    b <- coef(fit)
    V <- vcov(fit)
    labs <- attr(terms(fit), "term.labels")
    W <- vapply(seq_along(labs), function(t) {
        i <- asgn == t
        drop(b[i] %*% solve(V[i, i, drop = FALSE], b[i]))
    }, 0)
    df <- tabulate(asgn[asgn > 0], length(labs))
    structure(data.frame(Df = df, Wald = W, "Pr(>chisq)" = pchisq(W, df, lower.tail = FALSE), check.names = FALSE,
                         row.names = labs),
              heading = "Robust Wald tests of the terms\n", class = c("anova", "data.frame"))
}

menuLmRobMM <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    init <- identical(a$estimates.p, "Initial Robust")
    psi <- tolower(.menuOr(if (init) a$weight1.p else a$weight2.p, "Optimal"))
    eff <- .menuNum(a$eff.p, 0.85)
    auto <- function(v) if (!is.null(v) && v != "Auto") as.numeric(v)
    ctl <- list(method = if (init) "S" else "MM", psi = psi)
    if (!init) ctl$tuning.psi <- signif(uniroot(function(cc) robustbase:::lmrob.efficiency(psi, cc) - eff,
                                                c(0.05, 20))$root, 6)
    opt <- c(max.it = "mxi.p", rel.tol = "tol.p", nResample = "nrep.p")
    for (n in names(opt)) if (!is.null(v <- auto(a[[opt[[n]]]]))) ctl[[n]] <- v
    if (!is.null(a$seed.p)) set.seed(a$seed.p)
    fit <- .menuRun(quote(robustbase::lmrob), sys.call(), parent.frame(), c("formula", "data", "weights", "subset"),
                    list(na.action = .menuNa(a), control = as.call(c(quote(robustbase::lmrob.control), ctl))))
    .menuPrintFit(fit, .menuWithout(a, "print.anova.p"))
    if (isTRUE(a$print.anova.p)) print(.menuRobWald(fit))
    ls <- if (isTRUE(a$print.cmpr.p) || isTRUE(a$plotRQQ.p) || isTRUE(a$plotRDensity.p) || isTRUE(a$plotRResid.p) ||
              isTRUE(a$plotRResp.p))
        .menuRun("lm", sys.call(), parent.frame(), c("formula", "data", "weights", "subset"),
                 list(na.action = .menuNa(a)))
    if (isTRUE(a$print.cmpr.p)) {
        cat("Comparison of least squares and robust fits:\n")
        print(cbind(LS = coef(ls), "LS Std. Error" = sqrt(diag(vcov(ls))), Robust = coef(fit),
                    "Robust Std. Error" = sqrt(diag(vcov(fit)))))
        cat(sprintf("Residual scale: LS %.4g, robust %.4g\n", summary(ls)$sigma, fit$scale))
    }
    .menuPlotFit(fit, a)
    both <- function(draw) {
        old <- par(mfrow = c(1, 2)); on.exit(par(old))
        draw(ls, "Least Squares"); draw(fit, "Robust")
    }
    if (isTRUE(a$plotRQQ.p)) both(function(m, t) { qqnorm(residuals(m), main = t); qqline(residuals(m)) })
    if (isTRUE(a$plotRDensity.p)) both(function(m, t) plot(density(residuals(m)), main = t, xlab = "Residuals"))
    if (isTRUE(a$plotRResid.p)) both(function(m, t) {
        plot(fitted(m), residuals(m), main = t, xlab = "Fitted Values", ylab = "Residuals"); abline(h = 0, lty = 3)
    })
    if (isTRUE(a$plotRResp.p)) both(function(m, t) {
        plot(fitted(m), fitted(m) + residuals(m), main = t, xlab = "Fitted Values", ylab = "Response")
        abline(0, 1, lty = 3)
    })
    .menuSave(a$save.name, list(fit = if (isTRUE(a$save.fit.p)) fitted(fit),
                                residuals = if (isTRUE(a$save.resid.p)) residuals(fit)))
    .menuPredictSave(a, function(nd) {
        p <- .menuNd(fit, nd, se.fit = TRUE, interval = "confidence", level = .menuNum(a$conf.level, 0.95))
        list(fit = p$fit[, "fit"], se.fit = p$se.fit, lower = p$fit[, "lwr"], upper = p$fit[, "upr"])
    })
    invisible(fit)
}

# An rpart tree that inherits "tree" too, so that Tree Tools lists it while rpart's methods work.
.menuAsTree <- function(fit)
{
    class(fit) <- unique(c("tree", class(fit)))
    fit
}

# The tree drawn with labels at the leaves: response values, node sizes or node deviances; the
# nodes' coordinates are returned (NULL for a tree that is only a root, which plot.rpart can't draw).
.menuTreePlot <- function(fit, uniform = FALSE, text.p = TRUE, what = "Response-Value")
{
    if (nrow(fit$frame) < 2L) {
        cat("The tree has no splits: nothing to plot.\n")
        return(invisible(NULL))
    }
    xy <- plot(fit, uniform = uniform, margin = 0.1)
    if (text.p) {
        text(fit, pretty = 0, use.n = identical(what, "Node-Size"), cex = 0.8)
        leaf <- fit$frame$var == "<leaf>"
        if (identical(what, "Node-Deviance"))
            text(xy$x[leaf], xy$y[leaf], format(signif(fit$frame$dev[leaf], 3)), pos = 1, offset = 1.5, cex = 0.7)
    }
    invisible(xy)
}

# The summary description: the cost-complexity table with the variables used, the number of
# terminal nodes and the residual mean deviance (misclassification rate for a classification tree).
.menuTreeSummary <- function(fit)
{
    rpart::printcp(fit)
    fr <- fit$frame
    leaf <- fr$var == "<leaf>"
    cat("\nNumber of terminal nodes:", sum(leaf), "\n")
    if (fit$method == "class")
        cat("Misclassification error rate:", format(sum(fr$dev[leaf]) / fr$n[1L], digits = 4), "=",
            sum(fr$dev[leaf]), "/", fr$n[1L], "\n")
    else cat("Residual mean deviance:", format(sum(fr$dev[leaf]) / (fr$n[1L] - sum(leaf)), digits = 4), "=",
             format(sum(fr$dev[leaf]), digits = 6), "/", fr$n[1L] - sum(leaf), "\n")
}

menuTree <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    ctl <- as.call(list(quote(rpart::rpart.control), minbucket = .menuNum(a$mincut, 5),
                        minsplit = .menuNum(a$minsize, 10), cp = .menuNum(a$mindev, 0.01)))
    na <- if (isFALSE(a$na.omit.p)) quote(rpart::na.rpart) else quote(na.omit)
    fit <- .menuAsTree(.menuRun(quote(rpart::rpart), sys.call(), parent.frame(),
                                c("formula", "data", "weights", "subset"),
                                list(na.action = na, model = TRUE, control = ctl)))
    if (isTRUE(a$print.summary.p)) .menuTreeSummary(fit)
    if (isTRUE(a$print.tree.p)) print(fit)
    if (isTRUE(a$plot.it) || isTRUE(a$plotUniform))
        .menuTreePlot(fit, isTRUE(a$plotUniform), !isFALSE(a$plot.addText), a$plot.addText.what)
    .menuSave(a$save.name, list(misclass = if (isTRUE(a$saveRsdMisclass)) residuals(fit, "usual"),
                                pearson = if (isTRUE(a$saveRsdPearson)) residuals(fit, "pearson"),
                                deviance = if (isTRUE(a$saveRsdDeviance)) residuals(fit, "deviance")))
    if (isTRUE(a$prune.p)) {
        ct <- fit$cptable
        root <- fit$frame$dev[1L]
        cat("\nCost-complexity pruning sequence:\n")
        print(data.frame(size = ct[, "nsplit"] + 1, deviance = ct[, "rel error"] * root, k = ct[, "CP"] * root,
                         row.names = NULL))
        if (isTRUE(a$plot.seq)) plot(ct[, "nsplit"] + 1, ct[, "rel error"] * root, type = "s", xlab = "size",
                                     ylab = "deviance")
        best <- .menuNum(a$prune.best)
        cp <- if (!is.null(best)) ct[max(which(ct[, "nsplit"] + 1 <= best), 1L), "CP"]
              else if (!is.null(k <- .menuNum(a$prune.k))) k / root
        if (!is.null(cp)) {
            red <- .menuAsTree(rpart::prune(fit, cp = cp))
            print(red)
            if (!is.null(a$reduced.save.tree)) assign(a$reduced.save.tree, red, envir = globalenv())
        }
    }
    if (isTRUE(a$shrink.p)) cat("Recursive shrinking is not available for rpart trees; use pruning.\n")
    if (!is.null(a$predict.save.name)) {
        type <- if (identical(a$predict.type, "classification")) "class"
                else if (fit$method == "class") "prob" else "vector"
        .menuSave(a$predict.save.name, list(fit = .menuNd(fit, a$predict.newdata, type = type)))
    }
    invisible(fit)
}

# Tree Tools on a saved tree: Browse (the nodes), Burl (the competing splits at each node), Histogram
# (of hist.vars by leaf), Identify (the observations in each leaf), Rug and Tile (leaf means or
# level proportions of rug.var beneath the tree), Snip (pruned at the smallest cross-validated error).
menuTreeTools <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- a$tree
    fr <- fit$frame
    lf <- rownames(fr)[fr$var == "<leaf>"]
    leaf <- factor(rownames(fr)[fit$where], levels = lf)
    mf <- model.frame(fit)
    under <- function(draw) {
        old <- par(mfrow = c(2L, 1L)); on.exit(par(old))
        .menuTreePlot(fit)
        draw()
    }
    res <- switch(.menuOr(a$type, "Browse"),
        Browse = {
            .menuTreePlot(fit, what = "Node-Size")
            yval <- if (fit$method == "class") attr(fit, "ylevels")[fr$yval] else fr$yval
            data.frame(node = rownames(fr), split = labels(fit, minlength = 0L), n = fr$n, deviance = fr$dev,
                       yval = yval)
        },
        Burl = {
            int <- which(fr$var != "<leaf>")
            kind <- unlist(lapply(int, function(i) rep(c("primary", "competing", "surrogate"),
                                                        c(1L, fr$ncompete[i], fr$nsurrogate[i]))))
            tab <- data.frame(node = rep(rownames(fr)[int], 1L + fr$ncompete[int] + fr$nsurrogate[int]),
                              variable = rownames(fit$splits), kind = kind, improve = fit$splits[, "improve"],
                              split = ifelse(abs(fit$splits[, "ncat"]) > 1, NA, fit$splits[, "index"]))
            tab <- tab[kind != "surrogate", ]
            .menuTreePlot(fit)
            dotchart(tab$improve, labels = paste(tab$node, tab$variable), xlab = "Improvement",
                     main = "Competing splits")
            tab
        },
        Histogram = lapply(setNames(nm = .menuCols(a$hist.vars)), function(v) {
            x <- mf[[v]]
            old <- par(mfrow = n2mfrow(length(lf))); on.exit(par(old))
            for (l in lf) {
                if (is.numeric(x))
                    hist(x[leaf == l], breaks = pretty(range(x), 10), main = paste("Node", l), xlab = v)
                else barplot(table(x[leaf == l]), main = paste("Node", l), xlab = v)
            }
            if (is.numeric(x)) do.call(rbind, tapply(x, leaf, summary)) else table(leaf, x)
        }),
        Identify = split(rownames(mf), leaf),
        Rug = {
            m <- tapply(mf[[a$rug.var]], leaf, mean)
            under(function() {
                plot(m, type = "h", lwd = 3, xaxt = "n", xlab = "Leaf", ylab = paste("Mean of", a$rug.var))
                axis(1, seq_along(m), names(m))
            })
            m
        },
        Tile = {
            p <- prop.table(table(leaf, mf[[a$rug.var]]), 1L)
            under(function() barplot(t(p), legend.text = TRUE, xlab = "Leaf",
                                     ylab = paste("Proportions of", a$rug.var)))
            p
        },
        Snip = {
            ct <- fit$cptable
            cp <- ct[if ("xerror" %in% colnames(ct)) which.min(ct[, "xerror"]) else nrow(ct), "CP"]
            red <- .menuAsTree(rpart::prune(fit, cp = cp))
            .menuTreePlot(red)
            red
        })
    print(res)
    if (!is.null(a$ret.value)) assign(a$ret.value, res, envir = globalenv())
    invisible(res)
}
