# Stand-in for the S engine's menu library: time series,
# resampling, designs and quality control: ARIMA models (stats::arima), the bootstrap (boot) and
# jackknife of a statistic, factorial and orthogonal-array designs, and Shewhart and cusum
# quality-control charts (computed here: no served package has them).

menuArima <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    per <- if (identical(a$model.period, "Other")) .menuNum(a$model.period.other, 1)
           else as.numeric(gsub("\\D", "", a$model.period))
    per <- max(per, 1)
    x <- if (is.null(a$x)) a$data.x else a$data.x[[a$x]]
    if (!is.ts(x)) x <- ts(x, frequency = per)
    ord <- c(.menuNum(a$model.ar, 0), .menuNum(a$model.d, 0), .menuNum(a$model.ma, 0))
    xreg <- if (isTRUE(a$xreg.p) && length(.menuCols(a$xreg))) as.matrix(a$data.x[.menuCols(a$xreg)])
    # A period above 1 makes the model's lags multiples of the period (a seasonal model).
    seasonal <- per > 1
    init <- NULL
    if (isTRUE(a$model.init.p)) {
        init <- c(c(a$model.init.ar, rep(NA, ord[1]))[seq_len(ord[1])],
                  c(a$model.init.ma, rep(NA, ord[3]))[seq_len(ord[3])])
        init <- c(init, rep(NA, (ord[2] == 0) + NCOL(xreg) * !is.null(xreg)))
    }
    model <- list(order = if (seasonal) c(0, 0, 0) else ord,
                  seasonal = list(order = if (seasonal) ord else c(0, 0, 0), period = per))
    fit <- arima(x, model$order, model$seasonal, xreg = xreg, init = init,
                 optim.control = list(maxit = .menuNum(a$nlmin.max.iter, 100)))
    fit$call <- as.call(c(quote(arima), as.name(if (is.null(a$x)) "x" else a$x), model,
                          if (!is.null(xreg))
                              list(xreg = as.call(c(quote(cbind), lapply(.menuCols(a$xreg), as.name))))))
    if (isTRUE(a$print.p)) print(fit)
    r <- residuals(fit)
    ac <- if (isTRUE(a$diag.acf.resid)) acf(r, plot = FALSE, na.action = na.pass)
    if (!is.null(ac)) { cat("\nAutocorrelation of residuals:\n"); print(ac) }
    gof <- if (isTRUE(a$diag.gof.lag))
        sapply(1:10, function(l) Box.test(r, lag = l, type = "Ljung-Box")$p.value)
    if (!is.null(gof)) { cat("\nLjung-Box p-values of the residuals by lag:\n"); print(setNames(gof, 1:10)) }
    .menuSave(a$diag.save.name, list(residuals = if (isTRUE(a$diag.resid)) as.vector(r),
                                     std.residuals = if (isTRUE(a$diag.std.resid))
                                         as.vector(r) / sqrt(fit$sigma2),
                                     acf = if (!is.null(ac)) as.vector(ac$acf), gof.p.value = gof))
    if (isTRUE(a$diag.plot)) tsdiag(fit)
    n <- .menuNum(a$forecast.n, 0)
    if (n > 0 && !is.null(xreg)) cat("\nForecasts need future values of the covariates: none computed.\n")
    else if (n > 0) {
        p <- predict(fit, n.ahead = n)
        se <- p$se * sqrt(.menuNum(a$forecast.sigma2, fit$sigma2) / fit$sigma2)
        cat("\nForecasts:\n")
        print(data.frame(time = as.vector(time(p$pred)), forecast = as.vector(p$pred), std.err = as.vector(se)))
        if (isTRUE(a$forecast.plot.p))
            ts.plot(x, p$pred, p$pred - 2 * se, p$pred + 2 * se, lty = c(1, 1, 2, 2), col = c(1, 2, 2, 2),
                    main = paste("Forecasts from", if (is.null(a$x)) "the series" else a$x))
        .menuSave(a$fore.save.name, list(forecast = as.vector(p$pred), std.err = as.vector(se)))
    }
    invisible(fit)
}

# The dialog's statistic (an unevaluated S expression over the data's columns, or over the data by
# its name) as a function of a data frame.
.menuStatistic <- function(call, envir)
{
    expr <- as.list(call)$statistic
    name <- deparse(as.list(call)$data)
    function(d) eval(expr, c(as.list(d), setNames(list(d), name)), envir)
}

# The statistic's names: its own, else the expression, else Param1, Param2 ...
.menuStatNames <- function(t0, call)
{
    if (!is.null(names(t0))) names(t0) else if (length(t0) == 1L) deparse(as.list(call)$statistic)
    else paste0("Param", seq_along(t0))
}

# The summary, correlation and plots of replicates t (a row per replicate) of the statistic t0.
.menuReplicates <- function(t, t0, bias, se, a, what)
{
    if (isTRUE(a$print.short.p)) {
        cat(what, "with", nrow(t), "replications\n\nSummary Statistics:\n")
        print(data.frame(Observed = t0, Bias = bias, Mean = colMeans(t), SE = se, row.names = names(t0)))
    }
    if (isTRUE(a$print.cor.p)) { cat("\nCorrelation of Replicates:\n"); print(cor(t)) }
    if (isTRUE(a$plot.p) || isTRUE(a$plotQQ.p)) { old <- par(mfrow = n2mfrow(ncol(t))); on.exit(par(old)) }
    if (isTRUE(a$plot.p)) for (j in seq_along(t0)) {
        hist(t[, j], freq = FALSE, main = names(t0)[j], xlab = "Value")
        lines(density(t[, j]), lty = 2); abline(v = t0[j], lty = 3)
    }
    if (isTRUE(a$plotQQ.p)) for (j in seq_along(t0)) {
        qqnorm(t[, j], main = names(t0)[j]); qqline(t[, j], lty = 2)
    }
}

# Percentiles at probs of each statistic of boot object b, by boot.ci's type ("perc" or "bca").
.menuBootCi <- function(b, probs, type)
{
    ci <- sapply(seq_along(b$t0), function(i) {
        ci <- boot::boot.ci(b, conf = abs(2 * probs - 1), type = type, index = i)
        ci <- ci[[if (type == "perc") "percent" else type]]
        ifelse(probs < 0.5, ci[, 4], ci[, 5])
    })
    matrix(ci, ncol = length(probs), byrow = TRUE, dimnames = list(names(b$t0), paste0(100 * probs, "%")))
}

menuBootstrap <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    stat <- .menuStatistic(sys.call(), parent.frame())
    if (!is.null(a$seed)) set.seed(a$seed)
    d <- a$data
    b <- boot::boot(d, function(d, i) stat(d[i, , drop = FALSE]), R = .menuNum(a$B, 1000),
                    strata = if (is.null(a$group)) rep(1, nrow(d)) else as.integer(factor(a$group)))
    names(b$t0) <- colnames(b$t) <- .menuStatNames(b$t0, sys.call())
    if (isTRUE(a$save.indices)) b$indices <- boot::boot.array(b, indices = TRUE)
    probs <- if (is.null(a$probs)) c(0.025, 0.05, 0.95, 0.975) else a$probs
    .menuReplicates(b$t, b$t0, colMeans(b$t) - b$t0, apply(b$t, 2, sd), a, "Bootstrap")
    if (isTRUE(a$print.emp.p)) { cat("\nEmpirical Percentiles:\n"); print(.menuBootCi(b, probs, "perc")) }
    if (isTRUE(a$print.bca.p)) { cat("\nBCa Percentiles:\n"); print(.menuBootCi(b, probs, "bca")) }
    if (isTRUE(a$print.jab.p) || !is.null(a$save.name.jab)) {
        f <- boot::boot.array(b)
        fun <- a$functional.jab
        jab <- t(sapply(seq_len(nrow(d)), function(j) {
            tj <- b$t[f[, j] == 0, , drop = FALSE]
            if (identical(fun, "Bias")) colMeans(tj) - b$t0 else if (identical(fun, "SE")) apply(tj, 2, sd)
            else apply(tj, 2, if (is.function(fun)) fun else mean)
        }))
        dimnames(jab) <- list(row.names(d), names(b$t0))
        if (isTRUE(a$print.jab.p)) { cat("\nJackknife after Bootstrap:\n"); print(jab) }
        .menuSave(a$save.name.jab, lapply(as.data.frame(jab), setNames, row.names(d)))
    }
    if (isTRUE(a$plot.jab.p)) boot::jack.after.boot(b, index = 1)
    invisible(b)
}

menuJackknife <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    stat <- .menuStatistic(sys.call(), parent.frame())
    d <- a$data
    n <- nrow(d)
    t0 <- stat(d)
    t <- matrix(sapply(seq_len(n), function(j) stat(d[-j, , drop = FALSE])), nrow = n, byrow = TRUE)
    names(t0) <- colnames(t) <- .menuStatNames(t0, sys.call())
    m <- colMeans(t)
    se <- sqrt((n - 1) / n * colSums(sweep(t, 2, m)^2))
    .menuReplicates(t, t0, (n - 1) * (m - t0), se, a, "Jackknife")
    if (isTRUE(a$print.emp.p)) {
        probs <- if (is.null(a$probs)) c(0.025, 0.05, 0.95, 0.975) else a$probs
        cat("\nEmpirical Percentiles:\n")
        print(t(apply(t, 2, quantile, probs = probs)))
    }
    invisible(list(t0 = t0, t = t, bias = (n - 1) * (m - t0), se = se))
}

# The factors' level labels: factor names (a list gives labels too) or A, B, ...; labels A1, A2, ...
.menuFactors <- function(levels, names)
{
    if (is.list(names)) return(setNames(lapply(names, as.character),
                                        if (is.null(names(names))) LETTERS[seq_along(names)] else names(names)))
    levels <- unlist(levels)
    if (!is.null(names)) levels <- rep_len(levels, length(names))
    if (is.null(names)) names <- LETTERS[seq_along(levels)]
    setNames(lapply(seq_along(levels), function(i) paste0(names[i], seq_len(levels[i]))), names)
}

# The design from codes (0, 1, ... per factor) with the labels, its rows named and randomized
# (within the restricted factors), saved in save.name and printed.
.menuDesign <- function(codes, labs, a)
{
    d <- as.data.frame(lapply(setNames(names(labs), names(labs)),
                              function(n) factor(labs[[n]][codes[, n] + 1], levels = labs[[n]])))
    if (!is.null(a$row.names)) row.names(d) <- a$row.names
    if (isTRUE(a$randomize.rows)) {
        o <- sample(nrow(d))
        if (length(.menuCols(a$restrict)))
            o <- o[do.call(order, unname(d[o, .menuCols(a$restrict), drop = FALSE]))]
        d <- d[o, , drop = FALSE]
    }
    if (!is.null(a$save.name) && nzchar(a$save.name)) {
        assign(a$save.name, d, envir = globalenv())
        cat("Saved in ", a$save.name, "\n", sep = "")
    }
    print(d)
    invisible(d)
}

# Codes of the full factorial of the labels' factors.
.menuFull <- function(labs)
    as.matrix(expand.grid(lapply(labs, function(l) seq_along(l) - 1L)))

menuFacDesign <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    labs <- .menuFactors(if (is.null(a$levels)) 2 else a$levels, a$factor.names.arg)
    s <- max(lengths(labs))
    f <- a$fraction
    codes <- .menuFull(labs)
    if (inherits(f, "formula")) {
        # Defining contrasts: the rows whose codes in each term sum to 0 modulo the levels.
        for (term in attr(terms(f), "term.labels"))
            codes <- codes[rowSums(codes[, strsplit(term, ":")[[1L]], drop = FALSE]) %% s == 0, , drop = FALSE]
    } else if (is.numeric(f) && f < 1) {
        # 1/s^p fraction: the last p factors are sums (modulo s) of the first k factors' codes.
        if (length(unique(lengths(labs))) > 1L) stop("a fraction needs factors with equal numbers of levels")
        p <- round(log(1 / f, s))
        k <- length(labs) - p
        codes <- .menuFull(labs[seq_len(k)])
        for (j in seq_len(p))
            codes <- cbind(codes, rowSums(codes[, setdiff(seq_len(k), j - 1L), drop = FALSE]) %% s)
        colnames(codes) <- names(labs)
    }
    codes <- codes[rep(seq_len(nrow(codes)), .menuNum(a$replications, 1)), , drop = FALSE]
    .menuDesign(codes, labs, a)
}

menuOaDesign <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    labs <- .menuFactors(if (is.null(a$levels)) 2 else a$levels, a$factor.names)
    s <- lengths(labs)
    need <- sum(s - 1) + .menuNum(a$min.resid.df, 0)
    # Strength-2 array over GF(q), q the smallest prime >= the most levels: columns are the
    # combinations of k base columns with first nonzero coefficient 1 (each pair balanced),
    # then collapsed to each factor's levels. The full factorial when that is smaller.
    q <- max(s)
    while (any(q %% seq_len(q - 1L)[-1L] == 0)) q <- q + 1L
    k <- 1L
    while ((q^k - 1) / (q - 1) < length(s) || q^k - 1 < need) k <- k + 1L
    codes <- if (q^k < prod(s)) {
        base <- as.matrix(expand.grid(rep(list(0:(q - 1L)), k)))
        gen <- base[-1L, , drop = FALSE]
        gen <- gen[apply(gen, 1L, function(g) g[g > 0][1L] == 1), , drop = FALSE]
        gen <- gen[order(rowSums(gen > 0)), , drop = FALSE][seq_along(s), , drop = FALSE]
        m <- (base %*% t(gen)) %% q
        floor(m * rep(s, each = nrow(m)) / q)
    } else .menuFull(labs)
    colnames(codes) <- names(labs)
    .menuDesign(codes, labs, a)
}

# Bias-correction constants of the sample standard deviation (c4) and range (d2, d3) for n = 2..25.
.menuC4 <- function(n) sqrt(2 / (n - 1)) * exp(lgamma(n / 2) - lgamma((n - 1) / 2))
.menuD2 <- function(n)
    c(1.128, 1.693, 2.059, 2.326, 2.534, 2.704, 2.847, 2.970, 3.078, 3.173, 3.258, 3.336,
      3.407, 3.472, 3.532, 3.588, 3.640, 3.689, 3.735, 3.778, 3.819, 3.858, 3.895, 3.931)[pmin(n, 25) - 1]
.menuD3 <- function(n)
    c(0.853, 0.888, 0.880, 0.864, 0.848, 0.833, 0.820, 0.808, 0.797, 0.787, 0.778, 0.770,
      0.763, 0.756, 0.750, 0.744, 0.739, 0.733, 0.729, 0.724, 0.720, 0.716, 0.712, 0.708)[pmin(n, 25) - 1]

# A quality-control chart of the points named by groups (sizes n): calib(keep) gives the process
# centre and std.dev from the calibration points keep, chart(center, std.dev) the points'
# statistics (stat), centre line (center), standard errors (se) and least value (lower);
# mu is the process mean for the capability indices. Prints and plots what the dialog asks and
# returns the "qcc" object (the calibration a later dialog can use as calib.saved).
.menuQcc <- function(a, type, groups, n, calib, chart, mu)
{
    keep <- if (identical(a$calib.type, "Groups")) groups %in% unlist(a$calib.gps)
            else rep(TRUE, length(groups))
    cal <- if (identical(a$calib.type, "Saved")) get(a$calib.saved, envir = globalenv())[c("center", "std.dev")]
           else calib(keep)
    if (!is.null(.menuNum(a$target))) cal$center <- .menuNum(a$target)
    if (!is.null(.menuNum(a$std.dev))) cal$std.dev <- .menuNum(a$std.dev)
    ch <- chart(cal$center, cal$std.dev)
    stat <- setNames(ch$stat, groups)
    center <- rep_len(ch$center, length(stat))
    se <- rep_len(ch$se, length(stat))
    k <- if (identical(a$limits.type, "Number of Sigmas")) .menuNum(a$nsigmas, 3)
         else qnorm((1 + .menuNum(a$confidence.level, 0.999)) / 2)
    lim <- if (identical(a$limits.type, "Specified Limits"))
        cbind(LCL = rep_len(.menuNum(a$limits.min, -Inf), length(stat)), UCL = .menuNum(a$limits.max, Inf))
    else cbind(LCL = pmax(center - k * se, if (is.null(ch$lower)) -Inf else ch$lower), UCL = center + k * se)
    beyond <- which(stat < lim[, 1] | stat > lim[, 2])
    runs <- rle(sign(stat - center))
    violating <- which(rep(runs$lengths > .menuNum(a$run.length, 5) & runs$values %in% c(-1, 1), runs$lengths))
    q <- structure(list(type = type, statistics = stat, sizes = n, center = cal$center, std.dev = cal$std.dev,
                        center.line = center, se = se, limits = lim, nsigmas = k, beyond = beyond,
                        violating = violating, calibration = groups[keep]), class = "qcc")
    if (isTRUE(a$print.calibration.p)) {
        cat("Calibration of the", type, "chart\nCalibration groups:", length(q$calibration),
            "\nCenter:", format(q$center), "\nStdDev:", format(q$std.dev), "\n")
    }
    if (isTRUE(a$print.chart.p)) {
        cat("\n", type, " chart (limits at ", format(k, digits = 4), " sigmas):\n", sep = "")
        print(data.frame(Size = n, Statistic = stat, Center = center, lim,
                         Flag = ifelse(seq_along(stat) %in% beyond, "beyond limits",
                                       ifelse(seq_along(stat) %in% violating, "violating run", "")),
                         row.names = make.unique(as.character(groups))))
        cat("Beyond limits:", length(beyond), "  Violating runs:", length(violating), "\n")
    }
    if (isTRUE(a$print.capability.p)) {
        r <- if (!is.null(a$cap.range)) a$cap.range else c(.menuNum(a$cap.min, NA), .menuNum(a$cap.max, NA))
        s <- q$std.dev
        cap <- c(Cp = (r[2] - r[1]) / (6 * s), Cpl = (mu - r[1]) / (3 * s), Cpu = (r[2] - mu) / (3 * s))
        cat("\nProcess capability (mean ", format(mu), ", std.dev ", format(s), ", limits ", format(r[1]),
            " to ", format(r[2]), "):\n", sep = "")
        print(c(cap, Cpk = min(cap[2:3])))
    }
    show <- if (isFALSE(a$chart.all) && identical(a$calib.type, "Groups")) which(!keep) else seq_along(stat)
    if (!isFALSE(a$plot.shewhart.p)) {
        plot(show, stat[show], type = "b", pch = 20, xaxt = "n", xlab = "Group", ylab = type,
             ylim = range(stat[show], lim[show, ], finite = TRUE, na.rm = TRUE), main = paste(type, "chart"))
        axis(1, show, groups[show])
        lines(show, center[show], type = "s")
        matlines(show, lim[show, , drop = FALSE], type = "s", lty = 2, col = 1)
        points(intersect(show, beyond), stat[intersect(show, beyond)], pch = 8, col = 2, cex = 1.5)
        points(intersect(show, violating), stat[intersect(show, violating)], pch = 1, col = 4, cex = 1.5)
        if (!isFALSE(a$add.stats)) {
            f <- function(v) if (length(unique(v)) == 1L) format(v[1], digits = 4) else "variable"
            mtext(paste0("Center = ", f(center), "   StdDev = ", format(q$std.dev, digits = 4), "   LCL = ",
                         f(lim[, 1]), "   UCL = ", f(lim[, 2]), "   Beyond limits = ", length(beyond),
                         "   Violating runs = ", length(violating)), side = 1, line = 4, cex = 0.8)
        }
    }
    if (isTRUE(a$plot.cusum.p)) {
        z <- (stat - center) / se
        h <- .menuNum(a$decision.int, 5); shift <- .menuNum(a$se.shift, 1) / 2; h0 <- .menuNum(a$headstart, 0)
        up <- lo <- numeric(length(z)); cu <- cl <- h0
        for (t in seq_along(z)) {
            cu <- max(0, cu + z[t] - shift); cl <- max(0, cl - z[t] - shift)
            up[t] <- cu; lo[t] <- -cl
            if (isTRUE(a$reset) && (cu > h || cl > h)) cu <- cl <- h0
        }
        plot(show, up[show], type = "b", pch = 20, xaxt = "n", xlab = "Group", ylab = "Cumulative Sum",
             ylim = range(up, lo, h, -h), main = paste("Cusum chart:", type))
        axis(1, show, groups[show])
        lines(show, lo[show], type = "b", pch = 20)
        abline(h = c(-h, 0, h), lty = c(2, 1, 2))
        out <- intersect(show, which(up > h | lo < -h))
        points(out, ifelse(up[out] > h, up[out], lo[out]), pch = 8, col = 2, cex = 1.5)
        q$cusum <- cbind(upper = up, lower = lo)
    }
    invisible(q)
}

menuQccGrouped <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- a$df[[a$sample.column]]
    g <- if (identical(a$group.type, "Size")) (seq_along(x) - 1) %/% .menuNum(a$group.size) + 1
         else a$df[[a$group.column]]
    xs <- split(x, factor(g, levels = unique(g)))
    n <- lengths(xs)
    rng <- sapply(xs, function(v) diff(range(v)))
    type <- if (is.null(a$type)) "Mean (xbar)" else a$type
    calib <- function(keep) list(center = mean(unlist(xs[keep])), std.dev = if (type == "Range (R)")
        mean((rng / .menuD2(n))[keep]) else sqrt(sum(((n - 1) * sapply(xs, var))[keep]) / sum((n - 1)[keep])))
    chart <- switch(type,
        "Mean (xbar)" = function(m, s) list(stat = sapply(xs, mean), center = m, se = s / sqrt(n)),
        "Std Dev (x)" = function(m, s) list(stat = sapply(xs, sd), center = .menuC4(n) * s,
                                            se = s * sqrt(1 - .menuC4(n)^2), lower = 0),
        "Range (R)" = function(m, s) list(stat = rng, center = .menuD2(n) * s, se = .menuD3(n) * s, lower = 0))
    .menuQcc(a, type, names(xs), n, calib, chart, mean(x))
}

menuQccUngrouped <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- a$df[[a$sample.column]]
    w <- .menuNum(a$avg.stat.span, 2); ws <- .menuNum(a$avg.sigma.span, 2); lambda <- .menuNum(a$ewma.wt, 0.25)
    # f over the span w of points ending at each point (NA before the first whole span unless part).
    win <- function(w, f, part = FALSE)
        sapply(seq_along(x), function(t) if (t < w && !part) NA else f(x[max(1, t - w + 1):t]))
    rng <- function(v) diff(range(v))
    type <- if (is.null(a$type)) "Mean (xbar)" else a$type
    calib <- function(keep) list(center = mean(x), std.dev = if (identical(a$avg.sigma.method, "Range"))
        mean(win(ws, rng), na.rm = TRUE) / .menuD2(ws) else mean(win(ws, sd), na.rm = TRUE) / .menuC4(ws))
    ewma <- !identical(a$avg.method, "Simple Moving")
    chart <- switch(type,
        "Mean (xbar)" = if (ewma) function(m, s)
            list(stat = as.vector(stats::filter(lambda * x, 1 - lambda, method = "recursive", init = m)),
                 center = m,
                 se = s * sqrt(lambda / (2 - lambda) * (1 - (1 - lambda)^(2 * seq_along(x)))))
        else function(m, s) list(stat = win(w, mean, TRUE), center = m, se = s / sqrt(pmin(seq_along(x), w))),
        "Std Dev (x)" = function(m, s) list(stat = win(w, sd), center = .menuC4(w) * s,
                                            se = s * sqrt(1 - .menuC4(w)^2), lower = 0),
        "Range (R)" = function(m, s)
            list(stat = win(w, rng), center = .menuD2(w) * s, se = .menuD3(w) * s, lower = 0))
    type <- if (type == "Mean (xbar)" && ewma) paste0("EWMA (weight ", lambda, ")")
            else paste0("Moving ", c("Mean (xbar)" = "average", "Std Dev (x)" = "std. dev.",
                                     "Range (R)" = "range")[[type]], " (span ", w, ")")
    .menuQcc(a, type, seq_along(x), rep(1, length(x)), calib, chart, mean(x))
}

menuQccCounts <- function(...)
{
    a <- as.environment(.menuArgs(sys.call(), parent.frame()))
    x <- a$df[[a$sample.column]]
    n <- if (!identical(a$group.type, "Equal") && !is.null(a$group.column)) a$df[[a$group.column]]
         else rep(.menuNum(a$group.size, 1), length(x))
    type <- if (is.null(a$type)) "Proportion (p)" else a$type
    rate <- type %in% c("Proportion (p)", "Number (np)")
    calib <- function(keep) {
        m <- if (type == "Count (C)") mean(x[keep]) else sum(x[keep]) / sum(n[keep])
        list(center = m, std.dev = sqrt(if (rate) m * (1 - m) else m))
    }
    chart <- switch(type,
        "Proportion (p)" = function(m, s) list(stat = x / n, center = m, se = s / sqrt(n), lower = 0),
        "Number (np)" = function(m, s) list(stat = x, center = n * m, se = s * sqrt(n), lower = 0),
        "Count (C)" = function(m, s) list(stat = x, center = m, se = s, lower = 0),
        "Count with Variable Size (u)" = function(m, s)
            list(stat = x / n, center = m, se = s / sqrt(n), lower = 0))
    .menuQcc(a, type, row.names(a$df), n, calib, chart, mean(x / if (type == "Count (C)") 1 else n))
}
