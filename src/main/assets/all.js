/* 加速脚本：JsUtil.getUrlData 注入到 H5 游戏脚本前，JsUtil.speedAsset 调 runesSetSpeed(n) 调速 */
(function (w) {
    if (w.runesSetSpeed) return;
    var pf = w.performance, pNow = pf.now.bind(pf), dNow = Date.now, st = w.setTimeout, si = w.setInterval,
        raf = w.requestAnimationFrame, s = 1, r0 = pNow(), v0 = r0, start = r0, d0 = dNow();
    function vt() { return v0 + (pNow() - r0) * s; }
    w.runesSetSpeed = function (n) { v0 = vt(); r0 = pNow(); s = n > 0 ? n : 1; };
    pf.now = vt;
    Date.now = function () { return d0 + vt() - start; };
    w.setTimeout = function (f, t) { var a = [].slice.call(arguments); a[1] = (t || 0) / s; return st.apply(w, a); };
    w.setInterval = function (f, t) { var a = [].slice.call(arguments); a[1] = (t || 0) / s; return si.apply(w, a); };
    if (raf) w.requestAnimationFrame = function (cb) { return raf.call(w, function () { cb(vt()); }); };
})(window);
