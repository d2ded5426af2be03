# Stand-in for the S engine's menu library: the survival
# models of the Statistics menu (Cox proportional hazards, survival curves, parametric survival
# and life testing regression), fitted with package survival on the dialog's data and formula.

# envir with the survival functions a formula may call, censor (the Life Testing dialog's name
# for Surv) among them, so that the fits find them without package survival attached.
.menuSurvEnv <- function(envir)
{
    e <- list2env(mget(c("Surv", "strata", "cluster", "pspline", "frailty", "ridge"),
                       envir = asNamespace("survival")), parent = envir)
    assign("censor", survival::Surv, envir = e)
    e
}

# The survival curves sf drawn as the Plot page asks.
.menuSurvPlot <- function(sf, a)
{
    v <- function(x, default) if (is.null(x)) default else unlist(x)
    plot(sf, conf.int = !isFALSE(a$plot.conf.int), mark.time = isTRUE(a$mark.time), pch = v(a$mark, 3),
         cex = .menuNum(a$cex, 1), col = v(a$col, 1), lty = v(a$lty, 1), lwd = v(a$lwd, 1),
         log = isTRUE(a$log), xaxs = switch(v(a$xaxs, "standard"), tight = "i", extended = "r", "S"),
         xscale = .menuNum(a$xscale, 1), yscale = .menuNum(a$yscale, 1),
         xlab = v(a$xlab, "Time"), ylab = v(a$ylab, "Survival"))
}

menuCoxph <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun(quote(survival::coxph), sys.call(), .menuSurvEnv(parent.frame()),
                    c("formula", "data", "weights", "subset", "init", "method", "robust", "singular.ok",
                      "eps", iter = "iter.max"), list(na.action = .menuNa(a)))
    .menuPrintFit(fit, a)
    if (isTRUE(a$plot.fit))
        .menuSurvPlot(do.call(survival::survfit, c(list(fit), Filter(Negate(is.null), list(
            newdata = a$newdata2, conf.int = .menuNum(a$conf.int, 0.95), conf.type = a$conf.type,
            stype = if (identical(a$curve.type, "kaplan-meier")) 1 else 2)))), a)
    .menuPredictSave(list(predict.p = a$predict.p, se.p = a$se.fit, newdata = a$newdata, predobj.name = a$save.name),
                     function(nd) do.call(.menuNd, c(list(fit, nd, se.fit = TRUE),
                                                     Filter(Negate(is.null), list(type = a$type, collapse = a$collapse)))))
    invisible(fit)
}

menuSurvfit <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    fit <- .menuRun(quote(survival::survfit), sys.call(), .menuSurvEnv(parent.frame()),
                    c("formula", "data", "weights", "subset", "type", "se.fit", "conf.int", "error",
                      "conf.type", "conf.lower"), list(na.action = .menuNa(a)))
    if (isTRUE(a$print.basic)) print(fit)
    if (isTRUE(a$print.summary))
        print(do.call(summary, c(list(fit), Filter(Negate(is.null), list(
            times = a$summary.times, censored = isTRUE(a$summary.censored),
            scale = .menuNum(a$summary.scale, 1))))))
    if (isTRUE(a$plot.fit)) .menuSurvPlot(fit, a)
    invisible(fit)
}

menuSurvReg <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    call <- sys.call()
    if (identical(.menuNum(a$scale, 0), 0)) call$scale <- NULL
    fit <- .menuRun(quote(survival::survreg), call, .menuSurvEnv(parent.frame()),
                    c("formula", "data", "weights", "subset", "dist", "init", "scale",
                      eps = "rel.tolerance", "iter.max"),
                    c(list(na.action = .menuNa(a)), if (!is.null(a$parms)) list(parms = unlist(a$parms))))
    .menuPrintFit(fit, a)
    rows <- rownames(fit$y)
    r <- function(flag, type) if (isTRUE(flag)) setNames(residuals(fit, type = type), rows)
    m <- if (isTRUE(a$save.resid.matrix.p)) residuals(fit, type = "matrix")
    if (!is.null(m)) rownames(m) <- rows
    .menuSave(a$save.name, list(fit = if (isTRUE(a$save.fit.p)) setNames(predict(fit), rows),
                                resid.response = r(a$save.resid.response.p, "response"),
                                resid.deviance = r(a$save.resid.deviance.p, "deviance"),
                                resid.working = r(a$save.resid.working.p, "working"), resid = m))
    invisible(fit)
}

# The base distribution (extreme, gaussian, logistic) of survreg's distribution d and the
# transformation of the response it implies (log for the Weibull, lognormal, ...).
.menuSurvDist <- function(d)
{
    if (is.character(d)) d <- survival::survreg.distributions[[d]]
    if (is.null(d$dist)) list(base = d, trans = identity, itrans = identity)
    else list(base = survival::survreg.distributions[[d$dist]], trans = d$trans, itrans = d$itrans)
}

# The Life Testing distributions whose log is exponential or Rayleigh: extreme value on
# log(log(y)) with scale 1 or 1/2.
.menuLogLog <- function(name, scale)
    list(name = name, dist = "extreme", scale = scale, trans = function(y) log(log(y)),
         itrans = function(x) exp(exp(x)), dtrans = function(y) 1 / (y * log(y)))

# Probability plot: the Kaplan-Meier estimate from the survival response y (midpoints of its
# steps) at the standard quantiles of d's base distribution, with the line of location mu and
# scale s fitted by maximum likelihood.
.menuProbPlot <- function(y, d, mu, s, a, main, xlab)
{
    km <- survival::survfit(y ~ 1)
    F <- 1 - (c(1, km$surv[-length(km$surv)]) + km$surv) / 2
    ok <- km$n.event > 0
    plot(d$trans(km$time[ok]), d$base$quantile(F[ok], NULL), main = main, xlab = xlab,
         ylab = "Standard quantile")
    if (!isFALSE(a$mle)) abline(-mu / s, 1 / s)
    if (isTRUE(a$grid)) grid()
    if (!isFALSE(a$qqplot.add.legend))
        legend("topleft", c("Kaplan-Meier", "Maximum likelihood"), pch = c(1, NA), lty = c(NA, 1), bty = "n")
}

# Life testing: survreg with the dialog's distribution on the response less the threshold value;
# probability, stress and residual plots; failure probabilities and quantiles of the fit predicted
# with their confidence limits.
menuCensorReg <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    call <- sys.call()
    thr <- if (identical(a$threshold, "Value")) .menuNum(a$threshold.value, 0) else 0
    if (thr != 0) call$formula[[2L]][[2L]] <- call("-", call$formula[[2L]][[2L]], thr)
    dist <- switch(a$distribution, "Normal(gaussian)" = "gaussian", Logexponential = .menuLogLog("Logexponential", 1),
                   Lograyleigh = .menuLogLog("Lograyleigh", 0.5), tolower(a$distribution))
    env <- .menuSurvEnv(parent.frame())
    args <- c("formula", "data", "weights", "subset", eps = "rel.tolerance", "iter.max")
    fit <- .menuRun(quote(survival::survreg), call, env, args, list(na.action = .menuNa(a), dist = dist))
    .menuPrintFit(fit, a)
    d <- .menuSurvDist(dist)
    rows <- rownames(fit$y)
    lp <- setNames(fit$linear.predictors, rows)
    status <- fit$y[, ncol(fit$y)]
    z <- (d$trans(fit$y[, 1L]) - lp) / fit$scale
    m <- if (d$base$name == "Extreme value") digamma(1) else 0
    r <- function(flag, type) if (isTRUE(flag)) setNames(residuals(fit, type = type), rows)
    .menuSave(a$save.name, list(fit = if (isTRUE(a$save.fit.p)) d$itrans(lp) + thr,
                                resid = if (isTRUE(a$save.resid.p)) z,
                                resid.deviance = r(a$save.resid.deviance.p, "deviance"),
                                resid.pearson = if (isTRUE(a$save.resid.pearson.p)) (z - m) / sqrt(d$base$variance(NULL)),
                                resid.response = r(a$save.resid.response.p, "response")))
    if (isTRUE(a$plotQQ.p))
        .menuProbPlot(fit$y, d, mean(lp), fit$scale, a, "Probability Plot", "Transformed Failure Time")
    if (isTRUE(a$plotSN.p)) {
        v <- all.vars(delete.response(terms(fit)))[1L]
        x <- a$data[rows, v]
        xs <- seq(min(x), max(x), length.out = 50L)
        p <- as.numeric(.menuCols(a$reliabilities))
        plot(if (isTRUE(a$jitter)) jitter(x) else x, fit$y[, 1L], pch = ifelse(status == 1, 16, 1),
             log = if (identical(d$trans, identity)) "" else "y", xlab = v, ylab = "Failure Time")
        matlines(xs, predict(fit, setNames(data.frame(xs), v), type = "quantile", p = p), lty = seq_along(p), col = 1)
        if (!isFALSE(a$snplot.add.legend))
            legend("topright", paste("Failure probability", p), lty = seq_along(p), bty = "n")
    }
    if (isTRUE(a$plotSixDistributions.p)) {
        old <- par(mfrow = c(2L, 3L)); on.exit(par(old))
        for (dn in c("weibull", "lognormal", "loglogistic", "extreme", "gaussian", "logistic")) {
            f <- .menuRun(quote(survival::survreg), call, env, args, list(na.action = .menuNa(a), dist = dn))
            .menuProbPlot(f$y, .menuSurvDist(dn), mean(f$linear.predictors), f$scale, a, dn, "Transformed Failure Time")
        }
        par(old); on.exit()
    }
    .menuPlotFit(list(fitted.values = lp, residuals = z * fit$scale),
                 list(plotResidVsFit.p = a$plotResidVsFit.p, plotSqrtAbsResid.p = a$plotSqrtAbsResid.p,
                      plotResponseVsFit.p = a$plotResponseVsFit.p, id.n = 3))
    if (isTRUE(a$plotProbVsResid.p))
        .menuProbPlot(survival::Surv(z, status), list(base = d$base, trans = identity), 0, 1, a,
                      "Probability Plot of Residuals", "Standardized Residuals")
    nd <- if (is.null(a$X)) a$data[rows, , drop = FALSE] else a$X
    out <- list()
    if (isTRUE(a$predictlifetime)) {
        p <- as.numeric(.menuCols(a$at.reliability))
        uq <- predict(fit, nd, type = "uquantile", p = p, se.fit = TRUE)
        q <- qnorm((1 + .menuNum(a$lcover, 0.95)) / 2)
        u <- matrix(uq$fit, ncol = length(p)); se <- matrix(uq$se.fit, ncol = length(p))
        for (j in seq_along(p))
            out[paste0(c("", "lower.", "upper."), "q", p[j])] <-
                lapply(list(u[, j], u[, j] - q * se[, j], u[, j] + q * se[, j]), function(x) d$itrans(x) + thr)
    }
    if (isTRUE(a$predictreliability)) {
        mt <- delete.response(terms(fit))
        X <- model.matrix(mt, model.frame(mt, nd, xlev = fit$xlevels))
        V <- vcov(fit)
        q <- qnorm((1 + .menuNum(a$rcover, 0.95)) / 2)
        Fz <- function(z) d$base$density(z, NULL)[, 1L]
        for (t in as.numeric(.menuCols(a$atlifetime))) {
            zt <- drop(d$trans(t - thr) - X %*% coef(fit)) / fit$scale
            G <- cbind(-X / fit$scale, if (nrow(V) > ncol(X)) -zt)
            se <- sqrt(rowSums((G %*% V) * G))
            out[paste0(c("", "lower.", "upper."), "F", t)] <- list(Fz(zt), Fz(zt - q * se), Fz(zt + q * se))
        }
    }
    out <- lapply(out, setNames, rownames(nd))
    if (isTRUE(a$predictprint) && length(out)) print(as.data.frame(out, optional = TRUE))
    .menuSave(a$predictsavein, out)
    invisible(fit)
}
