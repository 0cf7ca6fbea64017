// Reads the video results page into [{title, url, durText, durTime, postText, postTime, icon}] and
// hands it to local_search.post; -1 for a verification page, -2 without a results block.
window.parseSearchHtml = function () {
    var bridge = window.local_search;
    if (location.pathname.indexOf('/sorry') === 0 || document.getElementById('captcha-form')) {
        bridge.error(-1);
        return;
    }
    var root = document.getElementById('rso') || document.getElementById('search');
    if (!root) {
        bridge.error(-2);
        return;
    }
    var textOf = function (node, pattern) {
        var all = node.querySelectorAll('span, div');
        for (var i = 0; i < all.length; i++) {
            var text = (all[i].innerText || '').trim();
            if (all[i].children.length === 0 && pattern.test(text)) {
                return text;
            }
        }
        return '';
    };
    var items = [];
    var nodes = root.querySelectorAll('div.g');
    for (var i = 0; i < nodes.length; i++) {
        var link = nodes[i].querySelector('a[href^="http"]');
        var title = nodes[i].querySelector('h3');
        if (!link || !title) {
            continue;
        }
        var img = nodes[i].querySelector('img');
        // e.g. "YouTube · Uploader · 3 days ago"
        var meta = textOf(nodes[i], /\s·\s/).split(' · ');
        items.push({
            title: title.innerText,
            url: link.href,
            durText: meta.length > 1 ? meta[1] : '',
            durTime: textOf(nodes[i], /^\d+:\d{2}(:\d{2})?$/),
            postText: meta[0] ? meta[0] + ' · ' : '',
            postTime: meta.length > 2 ? meta[meta.length - 1] : '',
            icon: img ? img.src : ''
        });
    }
    bridge.post('', JSON.stringify(items), document.documentElement.outerHTML, '');
};
