# Stand-in for the S engine's menu library: the menu*
# functions whose purpose is a plot. Each prints its call (menu.R) and draws with R's plotting
# function of that purpose on the current device. Columns come as names (xColumn = "speed").
# The arguments are read from an environment, so that a$sub cannot match "subset" partly.

# The rows the dialog chose: subset (logical or row numbers), without missing values if asked.
.menuData <- function(a)
{
    d <- a$data
    s <- a$subset
    if (!is.null(s)) d <- d[if (is.logical(s)) which(s) else s, , drop = FALSE]
    if (isTRUE(a$na.omit.p) || isTRUE(a$na.rm)) d <- na.omit(d)
    d
}

# Column names from a list(...) or a comma-separated string, without the lists' fixed entries.
.menuCols <- function(v)
{
    v <- trimws(unlist(strsplit(as.character(unlist(v)), ",")))
    v[nzchar(v) & !v %in% c("<NONE>", "<ALL>")]
}

.menuNum <- function(v, default = NULL)
    if (is.null(v) || is.na(suppressWarnings(as.numeric(v)))) default else as.numeric(v)

# Titles from the Titles page, else ("<AUTO>") the default axis labels.
.menuTitles <- function(a, xlab = NULL, ylab = NULL)
    list(main = a$main, sub = a$sub,
         xlab = if (is.null(a$xlab) || a$xlab == "<AUTO>") xlab else a$xlab,
         ylab = if (is.null(a$ylab) || a$ylab == "<AUTO>") ylab else a$ylab)

.menuPlot <- function(f, args, a, xlab = NULL, ylab = NULL)
    do.call(f, Filter(Negate(is.null), c(args, .menuTitles(a, xlab, ylab))))

# z over the grid of x and y (the data hold one row per grid point).
.menuGrid <- function(d, a)
{
    x <- d[[a$xColumn]]; y <- d[[a$yColumn]]
    list(x = sort(unique(x)), y = sort(unique(y)), z = tapply(d[[a$zColumn]], list(x, y), mean))
}

menuXyplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    cond <- .menuCols(a$condColumnList)
    if (length(cond)) {
        coplot(as.formula(paste(a$yColumn, "~", a$xColumn, "|", paste(cond, collapse = "*"))), data = d)
        return(invisible(as.list(a)))
    }
    x <- d[[a$xColumn]]; y <- d[[a$yColumn]]
    o <- switch(if (is.null(a$sortType)) "None" else a$sortType,
                "Sort on X" = order(x), "Sort on Y" = order(y), seq_along(x))
    x <- x[o]; y <- y[o]
    type <- c(Points = "p", Lines = "l", "Both Points & Lines" = "b", "Overlaid Points & Lines" = "o",
              "Stairstep Lines" = "s", "Vertical Lines" = "h")[[if (is.null(a$type)) "Points" else a$type]]
    .menuPlot(plot, list(x, y, type = type, col = .menuNum(a$plotColor, 1), pch = .menuNum(a$symbolStyle, 1),
                         cex = .menuNum(a$symbolSize, 1)), a, a$xColumn, a$yColumn)
    switch(if (is.null(a$regressionType)) "None" else a$regressionType,
           "Least Squares" = abline(lm(y ~ x)), Robust = abline(line(x, y)))
    ok <- !is.na(x) & !is.na(y)
    switch(if (is.null(a$smoothType)) "None" else a$smoothType,
           Loess = lines(loess.smooth(x[ok], y[ok])),
           "Smoothing Spline" = lines(smooth.spline(x[ok], y[ok])),
           Supersmoother = lines(supsmu(x[ok], y[ok])),
           Kernel = lines(ksmooth(x[ok], y[ok], "normal",
                                  bandwidth = .menuNum(a$smoothKernelBandwidth, diff(range(x[ok])) / 5))))
    invisible(as.list(a))
}

menuHistogram <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    x <- .menuData(a)[[a$xColumn]]
    breaks <- switch(if (is.null(a$binMethod)) "Sturges" else a$binMethod,
                     "Freedman-Diaconis" = "FD", "Specified Number" = .menuNum(a$binNumber, "Sturges"),
                     a$binMethod)
    h <- hist(x, breaks = breaks, plot = FALSE)
    percent <- identical(a$type, "Percent")
    if (percent) h$counts <- 100 * h$counts / sum(h$counts)
    h$xname <- a$xColumn
    .menuPlot(plot, list(h, col = .menuNum(a$barColor, "grey"), border = if (isFALSE(a$border)) NA else 1),
              a, a$xColumn, if (percent) "Percent" else "Count")
    invisible(as.list(a))
}

menuBwplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    f <- if (is.null(a$yColumn)) d[[a$xColumn]] else as.formula(paste(a$xColumn, "~", a$yColumn))
    .menuPlot(boxplot, list(f, data = d, border = .menuNum(a$symbolColor, 1)), a, a$yColumn, a$xColumn)
    invisible(as.list(a))
}

menuStripplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    f <- if (is.null(a$yColumn)) d[[a$xColumn]] else as.formula(paste(a$xColumn, "~", a$yColumn))
    .menuPlot(stripchart, list(f, data = d, method = if (isTRUE(.menuNum(a$jitter, 0) > 0)) "jitter" else "overplot",
                               col = .menuNum(a$symbolColor, 1), pch = .menuNum(a$symbolStyle, 1)), a, a$xColumn)
    invisible(as.list(a))
}

# Values of a bar, dot or pie chart: counts of the column's values, or the values themselves.
.menuCounts <- function(a, d)
{
    x <- d[[a$xColumn]]
    if (!isFALSE(a$tabulate)) return(table(x))
    names(x) <- if (is.null(a$labelColumn)) row.names(d) else as.character(d[[a$labelColumn]])
    x
}

menuPiechart <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    x <- .menuCounts(a, .menuData(a))
    col <- rep_len(c("white", "lightblue", "mistyrose", "lightcyan", "lavender", "cornsilk"), length(x))
    .menuPlot(pie, list(x, col = col), a)
    if (isTRUE(a$includeLegend)) legend("topright", names(x), fill = col, cex = 0.8)
    invisible(as.list(a))
}

menuBarchart <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    .menuPlot(barplot, list(.menuCounts(a, .menuData(a)), col = .menuNum(a$barColor, "grey")), a)
    invisible(as.list(a))
}

menuDotplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    .menuPlot(dotchart, list(c(.menuCounts(a, .menuData(a))), col = .menuNum(a$symbolColor, 1)), a)
    invisible(as.list(a))
}

menuDensityplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    x <- .menuData(a)[[a$xColumn]]
    kernel <- c(Cosine = "cosine", Gaussian = "gaussian", Rectangular = "rectangular",
                Triangular = "triangular")[[if (is.null(a$type)) "Gaussian" else a$type]]
    dens <- density(x, kernel = kernel, na.rm = TRUE)
    .menuPlot(plot, list(dens, col = .menuNum(a$lineColor, 1), main = if (is.null(a$main)) a$xColumn), a, a$xColumn)
    invisible(as.list(a))
}

menuQqmath <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    x <- .menuData(a)[[a$xColumn]]
    .menuPlot(qqnorm, list(x, col = .menuNum(a$symbolColor, 1), pch = .menuNum(a$symbolStyle, 1)), a)
    if (!isFALSE(a$includeLine)) qqline(x)
    invisible(as.list(a))
}

menuQq <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    .menuPlot(qqplot, list(d[[a$xColumn]], d[[a$yColumn]], col = .menuNum(a$symbolColor, 1)), a, a$xColumn, a$yColumn)
    if (!isFALSE(a$includeLine)) abline(0, 1)
    invisible(as.list(a))
}

menuCloud <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    x <- d[[a$xColumn]]; y <- d[[a$yColumn]]; z <- d[[a$zColumn]]
    p <- persp(range(x), range(y), matrix(min(z), 2, 2), zlim = range(z), theta = 30, phi = 20,
               border = NA, xlab = a$xColumn, ylab = a$yColumn, zlab = a$zColumn, main = a$main)
    points(trans3d(x, y, z, p), col = .menuNum(a$symbolColor, 1), pch = .menuNum(a$symbolStyle, 16))
    invisible(as.list(a))
}

menuContourplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    g <- .menuGrid(.menuData(a), a)
    .menuPlot(contour, list(g$x, g$y, g$z, nlevels = .menuNum(a$cuts, 10)), a, a$xColumn, a$yColumn)
    invisible(as.list(a))
}

menuLevelplot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    g <- .menuGrid(.menuData(a), a)
    .menuPlot(image, list(g$x, g$y, g$z, col = hcl.colors(.menuNum(a$cuts, 10) + 1)), a, a$xColumn, a$yColumn)
    if (isTRUE(a$contour)) contour(g$x, g$y, g$z, add = TRUE)
    invisible(as.list(a))
}

menuWireframe <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    g <- .menuGrid(.menuData(a), a)
    .menuPlot(persp, list(g$x, g$y, g$z, theta = 30, phi = 30, zlab = a$zColumn,
                          col = if (isTRUE(a$drape)) "lightblue" else "white"), a, a$xColumn, a$yColumn)
    invisible(as.list(a))
}

menuSplom <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    .menuPlot(pairs, list(d[.menuCols(a$xColumnList)], col = .menuNum(a$plotColor, 1)), a)
    invisible(as.list(a))
}

# One line per row across the columns, each scaled to its range.
menuParallel <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    cols <- .menuCols(a$xColumnList)
    m <- apply(as.matrix(.menuData(a)[cols]), 2L, function(v) (v - min(v)) / diff(range(v)))
    .menuPlot(matplot, list(seq_along(cols), t(m), type = "l", lty = 1, xaxt = "n"), a, "", "")
    axis(1, seq_along(cols), cols)
    invisible(as.list(a))
}

menuTimeLinePlot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    vars <- .menuCols(a$variables)
    .menuPlot(matplot, list(as.matrix(.menuData(a)[vars]), type = "l", lty = 1,
                            log = if (identical(a$yScale, "Log 10")) "y" else ""), a, "", "")
    if (!isFALSE(a$legend)) legend("topleft", vars, col = seq_along(vars), lty = 1)
    invisible(as.list(a))
}

menuTimeBarPlot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    vars <- .menuCols(a$variables)
    .menuPlot(barplot, list(t(as.matrix(.menuData(a)[vars])), beside = TRUE,
                            legend.text = if (!isFALSE(a$legend)) vars), a)
    invisible(as.list(a))
}

menuTimeHighLowPlot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    hi <- d[[a$high]]; lo <- d[[a$low]]; i <- seq_along(hi)
    .menuPlot(plot, list(range(i), range(c(hi, lo)), type = "n"), a, "", "")
    segments(i, lo, i, hi, col = .menuNum(a$lineColor, 1))
    if (!is.null(a$open)) segments(i - 0.3, d[[a$open]], i, d[[a$open]])
    if (!is.null(a$close)) segments(i, d[[a$close]], i + 0.3, d[[a$close]])
    invisible(as.list(a))
}

menuAcf <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    type <- c(autocorrelation = "correlation", autocovariance = "covariance",
              "partial autocorrelation" = "partial")[[if (is.null(a$type)) "autocorrelation" else a$type]]
    r <- acf(a$data.x[[a$x]], lag.max = .menuNum(a$lag.max), type = type, plot = FALSE, na.action = na.pass)
    r$series <- a$x
    if (!isFALSE(a$plot.it)) plot(r)
    print(r)
    invisible(as.list(a))
}

menuSpectrum <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    x <- ts(.menuData(a)[[a$variable]], frequency = .menuNum(a$frequency, 1))
    if (identical(a$method, "Autoregressive")) spectrum(x, method = "ar", main = a$variable)
    else spectrum(x, spans = if (!identical(.menuNum(a$spans), 1)) .menuNum(a$spans),
                  taper = .menuNum(a$taper, 0.1), detrend = !isFALSE(a$detrend), demean = isTRUE(a$demean), main = a$variable)
    invisible(as.list(a))
}

menuLagPlot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    lags <- .menuNum(a$lags, 1)
    lag.plot(.menuData(a)[[a$variable]], lags = lags,
             layout = c(.menuNum(a$rows, 1), .menuNum(a$columns, lags)), main = a$variable)
    invisible(as.list(a))
}

menuInteractionPlot <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    f <- .menuCols(a$independent)
    fun <- if (is.null(a$fun)) mean else match.fun(a$fun)
    interaction.plot(d[[f[1L]]], d[[f[2L]]], d[[a$dependent]], fun = fun,
                     xlab = f[1L], trace.label = f[2L], ylab = a$dependent)
    invisible(as.list(a))
}

menuPlotDesign <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    f <- .menuCols(a$independent)
    plot.design(as.formula(paste(a$dependent, "~", paste(f, collapse = "+"))), data = d,
                fun = if (is.null(a$fun)) mean else match.fun(a$fun))
    invisible(as.list(a))
}

# The response against each factor, one box plot per factor.
menuPlotFactor <- function(...)
{
    a <- as.environment(.menuCall(sys.call(), parent.frame()))
    d <- .menuData(a)
    f <- .menuCols(a$independent)
    op <- par(mfrow = c(.menuNum(a$rows, 1), .menuNum(a$columns, length(f))))
    on.exit(par(op))
    for (v in f) boxplot(d[[a$dependent]] ~ d[[v]], xlab = v, ylab = a$dependent)
    invisible(as.list(a))
}
